package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of a verified phone: the token that authorizes the following calls.
 */
public class VerificationResult {
    private String Token;
    private boolean AlreadyRegistered;

    public String getToken() {
        return Token;
    }

    public boolean isAlreadyRegistered() {
        return AlreadyRegistered;
    }
}
