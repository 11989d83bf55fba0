package com.welvozo.api.cloud.contracts.data;

/**
 * Body of send_*_review: the rate (0 to 5) and a comment.
 */
public class Review {
    private float Rate;
    private String Comment;

    public static Review create(float rate, String comment) {
        Review review = new Review();
        review.Rate = rate;
        review.Comment = comment;
        return review;
    }
}
