/*
 * Reads device identifiers and returns the caller's default instead of null whenever a value is
 * missing.
 */
package com.renvozo.library.optimus.apm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AppInfoUtils {

    /**
     * The phone's device id, or defaultValue without READ_PHONE_STATE or when it cannot be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context, String defaultValue) {
        try {
            // Checking the permission first avoids the SecurityException that getDeviceId throws
            // without it. The catch still returns the default for any other exception, such as a
            // missing telephony service.
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (id != null) {
                    return id;
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String getAndroidId(Context context, String defaultValue) {
        // ANDROID_ID is read from the secure settings; a null value is replaced by defaultValue.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? defaultValue : id;
    }
}
