/*
 * Returns the device serial from Build.SERIAL, falling back to defaultValue when it is null or
 * reading it throws.
 */
package com.renvozo.library.optimus.apm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

public class SerialNumberUtils {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber(Context context, String defaultValue) {
        try {
            String serial = Build.SERIAL;
            if (serial != null) {
                return serial;
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
