package com.renvozo.business.ads.analytics.common;

import android.util.Log;

/**
 * 日志打印工具类.
 */
public class StatLogger {

    private static final String TAG = "MTBusiness";

    public static boolean verboseEnabled = false;
    public static boolean debugEnabled = false;

    /**
     * 获取调用是出现的文档名称以及行号
     *
     * @return 文件名称以及行号
     */
    private static String getCallerLocation() {
        // Index 3 skips getCallerLocation, buildMessage and the public log method, so it points at
        // the code that called the logger.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace.length <= 3) {
            return "";
        }
        return " (" + stackTrace[3].getFileName() + ":" + stackTrace[3].getLineNumber() + ")";
    }

    /**
     * 输出VERBOSE日志信息（以INFO等级打印）.
     *
     * @param tag 类名
     * @param msg 日志信息
     */
    public static void VERBOSE(String tag, String msg) {
        if (debugEnabled) {
            Log.i(TAG, buildMessage(tag, msg));
        }
    }

    /**
     * 输出表示为异常的日志信息.
     *
     * @param tag 类名
     * @param msg 异常对象
     */
    public static void EXCEPTION(String tag, Throwable msg) {
        // The stack trace is printed only while debugging; a null throwable is ignored.
        if (debugEnabled && msg != null) {
            msg.printStackTrace();
            ERROR(tag, msg.getMessage());
        }
    }

    /**
     * 输出DEBUG等级的日志信息.
     *
     * @param tag 类名
     * @param msg 日志信息
     */
    public static void DEBUG(String tag, String msg) {
        if (debugEnabled) {
            Log.i(TAG, buildMessage(tag, msg));
        }
    }


    /**
     * 输出WARN等级的日志信息.
     *
     * @param tag 类名
     * @param msg 日志信息
     */
    public static void WARN(String tag, String msg) {
        if (debugEnabled) {
            Log.w(TAG, buildMessage(tag, msg));
        }
    }

    /**
     * 输出ERROR等级的日志信息.
     *
     * @param tag 类名
     * @param msg 日志信息
     */
    public static void ERROR(String tag, String msg) {
        if (debugEnabled) {
            Log.e(TAG, buildMessage(tag, msg));
        }
    }

    /**
     * 构建最终的日志字符串
     *
     * @param tag 类名
     * @param msg 日志信息
     * @return 输出的日志信息
     */
    private static String buildMessage(String tag, String msg) {
        // Every line carries the build label, the tag, the thread name and the caller's file and
        // line, which costs a stack walk per message.
        return "3.4.3-SNAPSHOT201803140950[" + tag + "][" + Thread.currentThread().getName() + "] " + msg + getCallerLocation();
    }

}
