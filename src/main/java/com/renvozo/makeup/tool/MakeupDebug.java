/*
 * Forwards debug, info and error messages to android.util.Log under the caller's tag;
 * String.valueOf turns a null message into the text "null".
 */
package com.renvozo.makeup.tool;

import android.util.Log;

/**
 * Log of the makeup engine; every message goes to the Android log.
 */
public class MakeupDebug {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
