package com.welvozo.api.cloud.contracts.data;

/**
 * A text message of a ride.
 */
public class Message {
    private String Body;

    public static Message create(String body) {
        Message message = new Message();
        message.Body = body;
        return message;
    }
}
