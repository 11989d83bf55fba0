/*
 * Wraps a comment text and its numeric type as the body of one feedback.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Body of send_feedback.
 */
public class Feedback {
    private String Comment;
    private int CommentType;

    public Feedback(String comment, int commentType) {
        this.Comment = comment;
        this.CommentType = commentType;
    }
}
