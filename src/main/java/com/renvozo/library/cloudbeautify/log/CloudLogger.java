/*
 * Gates debug, error and warning output to the Android log under one fixed tag behind a single
 * static switch that starts off, so nothing is logged until setEnabled(true) is called.
 */
package com.renvozo.library.cloudbeautify.log;

import android.util.Log;

public class CloudLogger {

    // 默认关闭 SDK 日志
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        CloudLogger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logDebug(String message) {
        // The flag is read on every call, so toggling it takes effect immediately.
        if (enabled) {
            Log.d("CloudBeautify", message);
        }
    }

    public static void logError(String message) {
        if (enabled) {
            Log.e("CloudBeautify", message);
        }
    }

    public static void logWarning(String message, Throwable e) {
        if (enabled) {
            Log.w("CloudBeautify", message, e);
        }
    }
}
