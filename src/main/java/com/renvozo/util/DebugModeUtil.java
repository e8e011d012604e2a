/*
 * Switches a persisted debug flag and, with it, whether Debug writes to debug.log in the app's
 * files directory. The flag changes on an exact typed code or a pushed int, and init re-applies
 * the stored flag at startup. pushLog posts the file on a background thread and empties it only
 * after HTTP 200.
 */
package com.renvozo.util;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.global.config.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 调试模式（日志上传模式）：开启后日志同时写入文件，摇一摇唤出调试面板把日志上传到服务器。
 * 由反馈输入框里的调试口令或推送里的调试开关打开、关闭。
 */
public class DebugModeUtil {

    private static final String TAG = "DebugModeUtil";

    static final String ENABLE_CODE = "#debug#";
    static final String DISABLE_CODE = "#nodebug#";

    /** 日志上传接口 */
    static final String UPLOAD_PATH = "debug/log/upload.json";

    static File logFile(Context context) {
        return new File(context.getFilesDir(), "debug.log");
    }

    /**
     * 应用启动时恢复日志文件输出。
     */
    public static void init(Context context) {
        if (AppSettings.isLogUploadMode()) {
            Debug.setLogFile(logFile(context));
        }
    }

    /**
     * @return 文字是开启口令时开启调试模式并返回 true
     */
    public static boolean matchesEnableCode(String text) {
        // The match is exact and case-sensitive, with no trimming; null or any other text changes
        // nothing and returns false.
        if (ENABLE_CODE.equals(text)) {
            setEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * @return 文字是关闭口令时关闭调试模式并返回 true
     */
    public static boolean matchesDisableCode(String text) {
        if (DISABLE_CODE.equals(text)) {
            setEnabled(false);
            return true;
        }
        return false;
    }

    /**
     * 推送下发的调试开关：非 0 开启，0 关闭。
     */
    public static void execute(int mode) {
        // Any non-zero value enables, so 2 or -1 turn it on as well as 1.
        setEnabled(mode != 0);
    }

    private static void setEnabled(boolean enabled) {
        // Uses the application context, so the code-matching and push entry points need no Context
        // of their own.
        Context context = BaseApplication.getApplication();
        AppSettings.setLogUploadMode(enabled);
        Debug.setLogFile(enabled ? logFile(context) : null);
    }

    /**
     * 在后台把日志文件上传到当前接口环境的日志接口，成功后清空日志。
     */
    public static void pushLog() {
        final File file = logFile(BaseApplication.getApplication());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL is looked up on the worker thread at send time, and only IOException
                    // is caught and logged.
                    upload(file, AppSettings.getApiUrl(UPLOAD_PATH));
                } catch (IOException e) {
                    Debug.w(TAG, e);
                }
            }
        }, "DebugLogUpload").start();
    }

    static void upload(File file, String url) throws IOException {
        if (!file.exists()) {
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies the file in 8 KB chunks until read reports end of file.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The response code is read after the body stream is closed. Any reply other than 200,
            // even another 2xx, leaves the log in place.
            int code = connection.getResponseCode();
            Debug.i(TAG, "log upload response " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                // A FileWriter opened without append truncates the file to zero length.
                new java.io.FileWriter(file).close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
