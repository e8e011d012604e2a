/*
 * Thin wrappers over android.util.Log; the one-argument forms log under the shared TAG.
 */
package com.renvozo.core.types;

import android.util.Log;

/**
 * Log of the image core; every message goes to the Android log.
 */
public class NDebug {

    public static final String TAG = "mtimage";

    public static void d(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so the Android log always
        // receives a message.
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }
}
