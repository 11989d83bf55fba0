package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of feedback_responses: the answers given to one feedback, newest first.
 */
public class FeedbackResponses {
    private FeedbackResponse[] Responses;

    public FeedbackResponse[] getResponses() {
        return Responses;
    }

    public static class FeedbackResponse {
        public String Response;
        public Double ResponseTimeStamp;
    }
}
