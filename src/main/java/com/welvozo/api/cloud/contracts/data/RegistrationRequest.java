/*
 * Wraps the phone number being registered or changed, held as a long of digits.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Body of register_phone and update_phone.
 */
public class RegistrationRequest {
    private long PhoneNumber;

    public static RegistrationRequest create(long phoneNumber) {
        RegistrationRequest request = new RegistrationRequest();
        request.PhoneNumber = phoneNumber;
        return request;
    }
}
