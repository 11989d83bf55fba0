package com.welvozo.api.cloud.contracts.data;

/**
 * Body of send_anonymous_feedback.
 */
public class UserFeedback {
}
