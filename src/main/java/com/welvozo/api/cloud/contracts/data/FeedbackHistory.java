package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of feedback_history: the user's feedback and the answers to it.
 */
public class FeedbackHistory {
    /**
     * A sent comment carries the device details after this mark (FeedbackFormFragment).
     */
    private static final String DEVICE_INFO_MARK = "\n\n\n";

    private FeedbackItem[] Feedbacks;

    public FeedbackItem[] getFeedbacks() {
        return Feedbacks;
    }

    public static String getTrimmedComment(String comment) {
        if (comment == null || !comment.contains(DEVICE_INFO_MARK))
            return comment;
        return comment.substring(0, comment.indexOf(DEVICE_INFO_MARK));
    }

    /**
     * One feedback and its answer, if any.
     */
    public static class FeedbackItem {
        public Integer Id;
        public String Comment;
        public int CommentType;
        public String Response;
        public Double Created;
        public Double ResponseTimeStamp;
    }
}
