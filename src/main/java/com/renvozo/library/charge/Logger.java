/*
 * Writes debug and warning messages under the "Billing" tag, but only after logging is switched
 * on.
 */
package com.renvozo.library.charge;

import android.util.Log;

/**
 * Log of the billing client; silent until enabled.
 */
public class Logger {

    /**
     * Off by default, and shared by every caller in the process, since it is static.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d("Billing", msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w("Billing", msg);
        }
    }
}
