/*
 * Wraps android.util.Log with many alias methods that all lead into d, i, v, w and e. Message
 * methods log under the caller's tag, and throwable methods log under the fixed MtbAds tag with
 * the stack trace. None of the methods checks isEnabled, DEBUG or the toast flags, so callers that
 * gate output must test those first.
 */
package com.renvozo.business.ads.core.utils;

import android.util.Log;

/**
 * 广告 SDK 日志工具。调试日志默认关闭，错误与异常始终输出到 logcat。
 */
public final class LogUtils {

    private static final String TAG = "MtbAds";

    /** 调试日志开关 */
    public static boolean isEnabled = false;
    /**
     * A constant, so unlike isEnabled it cannot change at run time; BaseBean.DEBUG copies it.
     */
    public static final boolean DEBUG = false;
    /** 调试 toast 开关 */
    public static final boolean isToastEnabled = false;
    /**
     * Always holds the same value as isToastEnabled.
     */
    public static final boolean DEBUG_TOAST = isToastEnabled;

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void printDebug(String tag, String msg) {
        d(tag, msg);
    }

    /** 输出带耗时的调试日志，耗时从 startTime 起算 */
    public static void debugWithTime(String tag, String msg, long startTime) {
        // With startTime 1000 and a current time of 1250, this logs the message followed by "
        // cost: 250ms". startTime must come from System.currentTimeMillis.
        d(tag, msg + " cost: " + (System.currentTimeMillis() - startTime) + "ms");
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warning(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void e(Throwable t) {
        // Logs String.valueOf(t) as the message, plus the stack trace; a null t logs the text
        // null.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(Throwable t) {
        e(t);
    }

    public static void printStackTrace(Throwable t) {
        e(t);
    }

    public static void printExceptionStackTrace(Throwable t) {
        e(t);
    }

    public static void printException(Throwable t) {
        e(t);
    }

    public static void printError(Throwable t) {
        e(t);
    }

    public static void repostException(Throwable t) {
        // Only logs locally, like the other throwable aliases.
        e(t);
    }
}
