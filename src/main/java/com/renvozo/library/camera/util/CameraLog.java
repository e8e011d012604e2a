/*
 * Writes Android log lines under one fixed tag, prefixing each message with its own tag in
 * brackets. The throttled variants share a single lastLogTime across all levels and tags, so a
 * message is dropped if any earlier one was written less than time milliseconds ago. The plain
 * variants pass 0, which lets a line through unless the clock has stepped back.
 */
package com.renvozo.library.camera.util;

import android.util.Log;

/**
 * The util class for Camera Logger; debug output stays off until it is enabled.
 */
public class CameraLog {
    private static long lastLogTime = 0L;
    private static boolean debugEnabled = false;

    public static void error(String tag, String message) {
        errorThrottled(tag, message, 0L);
    }

    public static void errorThrottled(String tag, String message, long time) {
        long now = System.currentTimeMillis();
        if (now - lastLogTime >= time) {
            lastLogTime = now;
            Log.e("MTCameraSDK", "[" + tag + "] " + message);
        }
    }

    public static void warn(String tag, String message) {
        warnThrottled(tag, message, 0);
    }

    public static void warnThrottled(String tag, String message, int time) {
        long now = System.currentTimeMillis();
        if (now - lastLogTime >= time) {
            lastLogTime = now;
            Log.w("MTCameraSDK", "[" + tag + "] " + message);
        }
    }

    public static void debug(String tag, String message) {
        debugThrottled(tag, message, 0L);
    }

    public static void debugThrottled(String tag, String message, long time) {
        // While debug is off, the call returns before touching lastLogTime, so suppressed debug
        // lines do not throttle other levels.
        if (debugEnabled) {
            long now = System.currentTimeMillis();
            if (now - lastLogTime >= time) {
                lastLogTime = now;
                Log.d("MTCameraSDK", "[" + tag + "] " + message);
            }
        }
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        CameraLog.debugEnabled = debugEnabled;
    }
}
