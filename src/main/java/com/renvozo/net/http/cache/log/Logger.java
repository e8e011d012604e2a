/*
 * Thin static wrappers over android.util.Log; logException writes at warn level under the tag
 * http, with the stack trace.
 */
package com.renvozo.net.http.cache.log;

import android.util.Log;

/**
 * Log output of the HTTP layer (HttpManager, HttpRequest).
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logException(Throwable e) {
        Log.w("http", e);
    }
}
