/*
 * Bundles a phone number, the code it received and details of the device and app version into one
 * verification body.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Body of verify_phone and verify_updated_phone: the number, the code it received and the device.
 */
public class VerificationRequest {
    private long PhoneNumber;
    /**
     * Held as an int, so a code typed with leading zeros loses them.
     */
    private int VerificationCode;
    private String DeviceModel;
    private String DeviceBrand;
    private String DeviceOS;
    private String DeviceId;
    private String AppVersion;

    /**
     * Seven positional arguments, five adjacent strings among them; the device fields must come in
     * the order model, brand, OS, id, then app version, since a swap still compiles.
     */
    public static VerificationRequest create(long phoneNumber, int verificationCode, String deviceModel, String deviceBrand,
                                             String deviceOS, String deviceId, String appVersion) {
        VerificationRequest request = new VerificationRequest();
        request.PhoneNumber = phoneNumber;
        request.VerificationCode = verificationCode;
        request.DeviceModel = deviceModel;
        request.DeviceBrand = deviceBrand;
        request.DeviceOS = deviceOS;
        request.DeviceId = deviceId;
        request.AppVersion = appVersion;
        return request;
    }
}
