/*
 * Routes APM messages to logcat. Debug and log go through the static debug flag and are dropped
 * while it is false, whereas info always prints.
 */
package com.renvozo.library.optimus.apm.log;

import android.util.Log;

/**
 * The APM's logcat output; debug and log lines show only once setDebug(true) was called.
 */
public class ApmLog {
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        ApmLog.debug = debug;
    }

    public static void debug(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
