/*
 * Writes tagged, timestamped debug and warning lines, and error entries are written as warnings
 * carrying the exception's text.
 */
package com.renvozo.meitupic.modularcloudfilter.util;

import com.renvozo.library.util.Debug.Debug;

public class CloudFilterLogger {
    public static void log(String s) {
        Debug.a("CloudFilterProcessor", s + "---" + "时间戳：" + System.currentTimeMillis());
    }

    public static void logError(String msg, Exception e) {
        logWarning(msg + "---" + e.toString());
    }

    public static void logWarning(String s) {
        Debug.b("CloudFilterProcessor", s + "---" + "时间戳：" + System.currentTimeMillis());
    }
}
