/*
 * Receives the trimmed verification code, or an exception message, from SmsReceiverRegistry.
 */
package com.welvozo.sms.system;

public interface VerificationCallback {
    void onCodeReceived(String code);

    void onError(String message);
}
