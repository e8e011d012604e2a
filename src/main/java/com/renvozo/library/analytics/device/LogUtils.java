/*
 * Gates Android logging behind flags on an SdkConfig. DebugLogger writes to logcat when logcat
 * output is enabled, posts short toasts when toast logging is enabled, and appends timestamped
 * entries or stack traces to a text file on external storage when file logging is enabled.
 * SdkLogger writes the same logcat lines, but only in debug mode. Every method is static and does
 * nothing when the config is null. Each logcat line carries the config's app key and the caller's
 * tag before the message.
 */
package com.renvozo.library.analytics.device;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renvozo.library.analytics.config.SdkConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {
    /**
     * These instances only serve as handles: all members are static, so a call through debugLogger
     * or sdkLogger reaches the same static method as a call through the class.
     */
    public static final DebugLogger debugLogger = new DebugLogger();
    public static final SdkLogger sdkLogger = new SdkLogger();
    /**
     * logger is an alias that holds the same object as sdkLogger.
     */
    public static final SdkLogger logger = sdkLogger;

    public static class DebugLogger {
        public static void error(SdkConfig config, String tag, String content) {
            if (null != config && config.isLogcatEnabled()) {
                // Format is [APP_KEY: k][tag]content, with no space before the content; for
                // example, key abc, tag Net and content down give [APP_KEY: abc][Net]down.
                Log.e("MTAnalyticsSDK", "[APP_KEY: " + config.getAppKey() + "][" + tag + "]" + content);
            }
        }

        public static void warn(SdkConfig config, String tag, String content) {
            if (null != config && config.isLogcatEnabled()) {
                Log.w("MTAnalyticsSDK", "[APP_KEY: " + config.getAppKey() + "][" + tag + "]" + content);
            }
        }

        public static void debug(SdkConfig config, String tag, String content) {
            if (null != config && config.isLogcatEnabled()) {
                Log.d("MTAnalyticsSDK", "[APP_KEY: " + config.getAppKey() + "][" + tag + "]" + content);
            }
        }

        public static void showToast(final SdkConfig config, final String content) {
            // Null or empty content is skipped, so no blank toast is shown.
            if (null != config && config.isToastLogEnabled() && !TextUtils.isEmpty(content)) {
                // Toasts are posted to a Handler on the main looper, so this method can be called
                // from any thread while the toast itself is created on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(config.getContext(), content, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        public static void writeThrowableToFile(SdkConfig config, Throwable throwable) {
            if (null == config || throwable == null) {
                return;
            }
            if (config.isFileLogEnabled()) {
                try {
                    // Entries are appended, because the second FileOutputStream argument is true,
                    // to one file at the root of external storage; writeLogToFile uses the same
                    // file.
                    String Path = Environment.getExternalStorageDirectory() + "/" + "MTAnalyticsSDKLog.txt";
                    PrintWriter mpw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(Path, true), "UTF-8"), true);
                    // Each entry is a local-time timestamp line and an app key line, followed by
                    // the stack trace and two blank lines that separate it from the next entry.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
                    mpw.print(dateFormat.format(new Date()));
                    mpw.println();
                    mpw.print("APP_KEY: " + config.getAppKey());
                    mpw.println();
                    throwable.printStackTrace(mpw);
                    mpw.println();
                    mpw.println();
                    mpw.close();
                } catch (IOException e) {
                    // An IOException while opening or encoding the file is only printed, and the
                    // entry is dropped.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Uses the same file and layout as writeThrowableToFile, with the content line in place of
         * a stack trace; null content is written as the text null.
         */
        public static void writeLogToFile(SdkConfig config, String content) {
            if (null == config) {
                return;
            }
            if (config.isFileLogEnabled()) {
                try {
                    String Path = Environment.getExternalStorageDirectory() + "/" + "MTAnalyticsSDKLog.txt";
                    PrintWriter mpw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(Path, true), "UTF-8"), true);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
                    mpw.print(dateFormat.format(new Date()));
                    mpw.println();
                    mpw.print("APP_KEY: " + config.getAppKey());
                    mpw.println();
                    mpw.println(content);
                    mpw.println();
                    mpw.println();
                    mpw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Produces the same line format as DebugLogger, but is gated by debug mode rather than the
     * logcat flag, and has no toast or file output.
     */
    public static class SdkLogger {
        public static void error(SdkConfig config, String tag, String content) {
            if (null != config && config.isDebugMode()) {
                Log.e("MTAnalyticsSDK", "[APP_KEY: " + config.getAppKey() + "][" + tag + "]" + content);
            }
        }

        public static void warn(SdkConfig config, String tag, String content) {
            if (null != config && config.isDebugMode()) {
                Log.w("MTAnalyticsSDK", "[APP_KEY: " + config.getAppKey() + "][" + tag + "]" + content);
            }
        }

        public static void debug(SdkConfig config, String tag, String content) {
            if (null != config && config.isDebugMode()) {
                Log.d("MTAnalyticsSDK", "[APP_KEY: " + config.getAppKey() + "][" + tag + "]" + content);
            }
        }
    }
}
