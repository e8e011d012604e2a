/*
 * Funnels many alias methods into one private out method. out prints to logcat and, when a log
 * file is set, also appends a line to that file. The aliases differ only in level and in whether
 * the tag is passed in or defaults to TAG. A Throwable message is written as its stack trace. File
 * writes take the same class lock as setLogFile, so changing the file never interleaves with a
 * write.
 */
package com.renvozo.library.util.Debug;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 统一日志输出：调试(d)、信息(i)、警告(w)、错误(e)四级，消息可以是文字或异常。
 */
public class Debug {

    public static final String TAG = "Debug";

    /** 日志上传模式下同时写入的文件，为 null 时只输出到 logcat */
    private static File sLogFile;

    public static synchronized void setLogFile(File file) {
        sLogFile = file;
    }

    private static void out(int level, String tag, Object msg) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        // A null tag falls back to TAG. trace never reaches this fallback, because
        // String.valueOf(null) already gives the tag "null".
        tag = tag == null ? TAG : tag;
        // Logcat output happens outside the lock, so only the file write waits for other threads.
        Log.println(level, tag, text);
        synchronized (Debug.class) {
            if (sLogFile != null) {
                // The file is opened in append mode for each line and closed at once. Earlier
                // lines are therefore already on disk if the process dies, but every call pays for
                // an open.
                try (FileWriter writer = new FileWriter(sLogFile, true)) {
                    // The Log level constants index this string: DEBUG 3 gives D, INFO 4 gives I,
                    // WARN 5 gives W and ERROR 6 gives E. A line therefore reads like "D/Debug:
                    // text" after the time in milliseconds.
                    writer.write(System.currentTimeMillis() + " " + "??VDIWEA".charAt(level) + "/" + tag + ": " + text + "\n");
                } catch (IOException e) {
                    // A failed write is reported to logcat and never thrown, so logging cannot
                    // break the caller.
                    Log.w(TAG, "write log file failed", e);
                }
            }
        }
    }

    // 调试
    public static void a(Object msg) { out(Log.DEBUG, TAG, msg); }
    public static void a(String tag, Object msg) { out(Log.DEBUG, tag, msg); }
    public static void c(String tag, Object msg) { out(Log.DEBUG, tag, msg); }
    public static void d(Object msg) { out(Log.DEBUG, TAG, msg); }
    public static void d(String tag, Object msg) { out(Log.DEBUG, tag, msg); }
    public static void f(String tag, Object msg) { out(Log.DEBUG, tag, msg); }
    public static void debug(Object msg) { out(Log.DEBUG, TAG, msg); }
    public static void debug(String tag, Object msg) { out(Log.DEBUG, tag, msg); }
    public static void log(Object msg) { out(Log.DEBUG, TAG, msg); }
    public static void log(String tag, Object msg) { out(Log.DEBUG, tag, msg); }
    public static void logDebug(String tag, Object msg) { out(Log.DEBUG, tag, msg); }
    public static void print(Object msg) { out(Log.DEBUG, TAG, msg); }
    public static void print(String tag, Object msg) { out(Log.DEBUG, tag, msg); }
    public static void trace(Object tag, Object msg) { out(Log.DEBUG, String.valueOf(tag), msg); }

    // 信息
    public static void i(String tag, Object msg) { out(Log.INFO, tag, msg); }
    public static void info(String tag, Object msg) { out(Log.INFO, tag, msg); }
    public static void logInfo(String tag, Object msg) { out(Log.INFO, tag, msg); }
    public static void logMessage(Object msg) { out(Log.INFO, TAG, msg); }

    // 警告
    public static void w(Object msg) { out(Log.WARN, TAG, msg); }
    public static void w(String tag, Object msg) { out(Log.WARN, tag, msg); }
    public static void warn(String tag, Object msg) { out(Log.WARN, tag, msg); }
    public static void logWarning(Object msg) { out(Log.WARN, TAG, msg); }
    public static void logWarning(String tag, Object msg) { out(Log.WARN, tag, msg); }

    // 错误
    public static void b(Object msg) { out(Log.ERROR, TAG, msg); }
    public static void b(String tag, Object msg) { out(Log.ERROR, tag, msg); }
    public static void e(String tag, Object msg) { out(Log.ERROR, tag, msg); }
    public static void error(Object msg) { out(Log.ERROR, TAG, msg); }
    public static void error(String tag, Object msg) { out(Log.ERROR, tag, msg); }
    public static void logError(Object msg) { out(Log.ERROR, TAG, msg); }
    public static void logError(String tag, Object msg) { out(Log.ERROR, tag, msg); }
    public static void logException(Object msg) { out(Log.ERROR, TAG, msg); }
    public static void logException(String tag, Object msg) { out(Log.ERROR, tag, msg); }
    /**
     * The message and the stack trace are joined with a newline into a single entry.
     */
    public static void logException(String tag, String msg, Throwable t) { out(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(t)); }
    public static void logThrowable(Object msg) { out(Log.ERROR, TAG, msg); }
    public static void logThrowable(String tag, Object msg) { out(Log.ERROR, tag, msg); }
    public static void printException(Throwable t) { out(Log.ERROR, TAG, t); }
    public static void printStackTrace(Throwable t) { out(Log.ERROR, TAG, t); }
    public static void printThrowable(Throwable t) { out(Log.ERROR, TAG, t); }
}
