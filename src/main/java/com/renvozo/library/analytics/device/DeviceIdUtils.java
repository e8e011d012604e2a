/*
 * Reads device identifiers for the SDK, returning the caller's defaultValue whenever the value is
 * null or reading it throws.
 */
package com.renvozo.library.analytics.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceIdUtils {

    /**
     * A null result or any exception from Settings.Secure yields defaultValue instead; exceptions
     * are dropped without logging.
     */
    public static String getAndroidId(Context context, String defaultValue) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                return androidId;
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Returns defaultValue without READ_PHONE_STATE, or when the id cannot be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context, String defaultValue) {
        try {
            if (PermissionUtils.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId is read twice, once to test for null and once to return; an
                // exception from either call also ends in defaultValue.
                if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
                    return telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
