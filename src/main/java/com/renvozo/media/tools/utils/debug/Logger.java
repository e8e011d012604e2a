/*
 * Sends error-level messages to the Android log, under a fixed tag unless the caller passes one.
 */
package com.renvozo.media.tools.utils.debug;

import android.util.Log;

/**
 * Error log of the video editor.
 */
public class Logger {
    private static final String TAG = "MediaTools";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
