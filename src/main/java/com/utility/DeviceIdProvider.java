package com.utility;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The identifiers of this device, serialized into requests and feedback.
 */
public class DeviceIdProvider {
    private String androidId;
    private String deviceId;

    public DeviceIdProvider(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // Needs READ_PHONE_STATE; without it (or on a device with no phone) only the Android id is known.
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            deviceId = null;
        }
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
