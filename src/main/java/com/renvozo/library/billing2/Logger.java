/*
 * Static switch for billing log output: debug, error and warning messages go to the Android log
 * under the tag InBilling only while setEnabled(true) is in effect, and logging is off by default.
 */
package com.renvozo.library.billing2;

import android.util.Log;

public class Logger {

    private static boolean enabled = false;

    public static void logDebug(String msg) {
        if(enabled)
        Log.d("InBilling", msg);
    }
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logError(String msg) {
        if(enabled)
        Log.e("InBilling", msg);
    }

    public static void logWarning(String msg) {
        if(enabled)
        Log.w("InBilling", msg);
    }
}
