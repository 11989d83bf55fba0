/*
 * Captures the phone model, brand, OS release and this app's version code and name, so callers can
 * read them as public fields.
 */
package com.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The device and app version, read once when created.
 */
public class DeviceInfo {
    public int versionCode;
    /**
     * The three Build fields are set by field initializers before the constructor body runs.
     */
    public String deviceModel = Build.MODEL;
    public String deviceBrand = Build.BRAND;
    public String osVersion = Build.VERSION.RELEASE;
    public String appVersion;

    public DeviceInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
