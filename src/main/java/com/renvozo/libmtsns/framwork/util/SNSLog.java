/*
 * All output goes under the tag SNS at debug, info or error level; d and debug are identical.
 */
package com.renvozo.libmtsns.framwork.util;

import android.util.Log;

/**
 * Log output of the SNS library under one tag.
 */
public class SNSLog {

    private static final String TAG = "SNS";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so Log always receives a
        // string.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
