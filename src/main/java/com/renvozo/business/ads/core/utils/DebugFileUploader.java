/*
 * Collects this app's logcat output and uploads it to a server. When postUpload is called, it
 * turns on verbose logging and clears logcat (Android M and later only). It then waits five
 * minutes, dumps logcat to a file in the external cache and POSTs the file's raw bytes to the
 * configured upload URL. All of this runs on one HandlerThread: message 5001 runs clearLogcat,
 * then a delayed Runnable runs dumpLogcat and uploadLogs in order on the same looper. The volatile
 * scheduled flag stops further postUpload calls from queueing another cycle until the Runnable
 * finishes. The server reply is parsed by UploadResponse and reported with a Toast.
 */
package com.renvozo.business.ads.core.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Trace;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.renvozo.business.ads.analytics.common.StatLogger;
import com.renvozo.business.ads.core.AdsGlobalConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugFileUploader {
    /**
     * Captured once at class load, so later changes to LogUtils.isEnabled, including those made by
     * setLogEnabled, do not change which debug messages this class prints.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Built once at class load from the OS release, default locale, device name and build ID.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + ";"
            + Locale.getDefault().toString() + "; " + Build.DEVICE + "/" + Build.ID + ")";

    private HandlerThread logThread;
    private Handler handler;

    public static DebugFileUploader INSTANCE = new DebugFileUploader();

    /**
     * Assigned by every postUpload call; getLogDir and the Toasts depend on it, so it must be set
     * before any handler work runs.
     */
    private Context context;

    /**
     * True from the moment a cycle is queued until its delayed Runnable ends; volatile because
     * postUpload and the Runnable run on different threads.
     */
    private volatile boolean scheduled = false;

    private String uploadUrl;

    private DebugFileUploader() {
        String urlBase = AdsGlobalConfig.getBaseUrl();

        String uploader = "/common/uploads.json";

        // The upload URL is fixed here when the singleton is created, from the base URL at that
        // time plus the uploads path.
        this.uploadUrl = urlBase + uploader;
    }

    /**
     * Deletes any existing file at that path so the dump starts from nothing; the result of delete
     * is ignored.
     */
    private File getEmptyLogFile(String name) {
        File logFile = new File(getLogDir(), name);

        if (DEBUG) {
            LogUtils.warn("DebugFileUpload", "[getLogCollectEmptyFile] logFile = " + logFile.getAbsolutePath());
        }

        if (logFile.exists()) {
            logFile.delete();
        }
        return logFile;
    }

    /**
     * Copies the file in 1 KB chunks and closes only the file stream; the caller owns the output
     * stream and closes it after reading the reply.
     */
    private void writeFileToStream(OutputStream output, @NonNull File file) throws IOException {
        DataOutputStream writer = new DataOutputStream(output);
        FileInputStream fis = new FileInputStream(file);
        int ch;
        byte[] buffer = new byte[1024];

        while ((ch = fis.read(buffer)) != -1) {
            writer.write(buffer, 0, ch);
        }

        fis.close();
    }

    /**
     * StatLogger debug and verbose output always follow the flag, but LogUtils.isEnabled is only
     * changed when DEBUG was true at class load.
     */
    private void setLogEnabled(boolean enabled) {
        if (DEBUG) {
            LogUtils.isEnabled = enabled;
        }
        StatLogger.debugEnabled = enabled;
        StatLogger.verboseEnabled = enabled;
    }

    /**
     * Holds one upload reply. status and responseCode start at -1, and parsing runs inside the
     * constructor.
     */
    private static class UploadResponse {
        private String body;
        private int responseCode = -1;
        private String message;
        private int status = -1;

        public UploadResponse(String body, int responseCode) {
            this.body = body;
            this.responseCode = responseCode;

            parse();
        }

        /**
         * Expects a JSON object with an integer status and reads msg only when status is 1.
         * Malformed JSON or a missing key is only printed, leaving status at -1 or message null.
         */
        public void parse() {
            try {
                JSONObject object = new JSONObject(body);
                status = object.getInt("status");
                if (status == 1) {
                    message = object.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getMessage() {
            return this.message;
        }

        public int getResponseCode() {
            return this.responseCode;
        }

        public int getStatus() {
            return this.status;
        }
    }

    /**
     * Reads at most ten lines of the body, joined with newlines. The upload counts as a success
     * only when the HTTP code is 200 and the JSON status is 1.
     */
    private boolean handleUploadResponse(HttpURLConnection connection, InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        final int lineNum = 10;
        StringBuilder res = new StringBuilder();
        int position = 0;
        try {
            String str;
            while ((str = br.readLine()) != null && position < lineNum) {
                res.append(str).append("\n");
                position++;
            }
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }

        // The HTTP code comes from the connection itself, not from the parsed body.
        int status = connection.getResponseCode();
        UploadResponse response = new UploadResponse(res.toString(), status);
        boolean ret = response.getResponseCode() == HttpURLConnection.HTTP_OK && response.getStatus() == 1;

        if (ret) {
            Toast.makeText(context, "Upload file success", Toast.LENGTH_SHORT).show();
            if (DEBUG) {
                LogUtils.info("DebugFileUpload", response.getMessage());
            }
        } else {
            Toast.makeText(context, "Upload file failed", Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    private File getLogFile(String name) {
        return new File(getLogDir(), name);
    }

    /**
     * Runs the logcat command to write logcat.log and waits for it to exit; it returns true only
     * on exit code 0. The finally block always ends the trace section and switches logging back
     * off, whether the dump succeeds or fails.
     */
    private boolean dumpLogcat() {
        try {

            // Trace sections need API 18 (Jelly Bean MR2), hence the matching check in finally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Trace.beginSection("Taking logcat");
            }

            if (DEBUG) {
                LogUtils.debug("DebugFileUpload", "handleLogs");
            }

            ProcessBuilder logcat = new ProcessBuilder();
            logcat.command("logcat", "", "", getEmptyLogFile("logcat.log").getAbsolutePath());
            logcat.redirectErrorStream();
            Process proc = logcat.start();
            proc.waitFor();
            if (proc.exitValue() != 0) {
                if (DEBUG) {
                    LogUtils.warn("DebugFileUpload", "Error exit value while extracting logcat, exitValue="
                            + proc.exitValue());
                }
                return false;
            }
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.debug("DebugFileUpload", "Error while extracting logcat", e);
            }
            return false;
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Trace.endSection();
            }

            setLogEnabled(false);
        }

        return true;
    }

    private HttpURLConnection createUploadConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // Only a three-second connect timeout is set; no read timeout is configured here.
        connection.setConnectTimeout(3000);

        return connection;
    }

    /**
     * Returns quietly when no dump file exists. The whole file must be written before
     * getInputStream, which completes the request and waits for the reply.
     */
    private void uploadLogs() throws IOException {
        File file = getLogFile("logcat.log");
        if (DEBUG) {
            LogUtils.debug("DebugFileUpload", "[uploadLogs] file with " + file.getAbsolutePath() + " exsit = " + file.exists());
        }

        if (!file.exists()) {
            return;
        }

        HttpURLConnection connection = createUploadConnection();

        OutputStream output = connection.getOutputStream();
        writeFileToStream(output, file);

        InputStream is = connection.getInputStream();

        handleUploadResponse(connection, is);

        is.close();
        output.close();
    }

    private void clearLogcat() throws InterruptedException, IOException {
        // Logging is switched on first so that messages produced during the wait end up in the
        // later dump.
        setLogEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DEBUG) {
                LogUtils.debug("DebugFileUpload", "clearLogs");
            }
            ProcessBuilder clear = new ProcessBuilder();
            clear.command("logcat", "");
            clear.redirectErrorStream();
            Process proc = clear.start();
            proc.waitFor();

            // A non-zero exit from the clear command is only logged; the cycle continues.
            if (proc.exitValue() != 0) {
                if (DEBUG) {
                    LogUtils.warn("DebugFileUpload", "Error while clearing logcat, exitValue=" + proc.exitValue());
                }
            }
        }
    }

    private int getDelaySeconds() {
        // 5 × 60 = 300 seconds, which postUpload converts to 300000 ms.
        return 5 * 60;
    }

    /**
     * Creates logdata under the external cache directory on first use and throws a
     * RuntimeException if it cannot be created.
     */
    private File getLogDir() {
        File directory = new File(context.getExternalCacheDir(), "logdata");
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                throw new RuntimeException("Unable to create test file directory.");
            }
        }
        return directory;
    }

    /**
     * May be called repeatedly: the thread and handler are created once and reused, and a call
     * made while a cycle is pending only logs.
     */
    public void postUpload(Context context) {
        if (DEBUG) {
            LogUtils.debug("DebugFileUpload", "post debug file.");
        }

        this.context = context;

        if (logThread == null) {
            logThread = new HandlerThread("");
            // Renames the thread using its id, e.g. mtb-thread-42-debug-file-upload.
            logThread.setName("mtb-thread-" + logThread.getId() + "-" + "debug-file-upload");
            logThread.start();
        }

        if (handler == null) {
            // Bound to the upload thread's looper, so message 5001 and the delayed Runnable run
            // one after the other on that thread.
            handler = new Handler(logThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (DEBUG) {
                        LogUtils.debug("DebugFileUpload", "handleMessage " + msg.what);
                    }

                    int type = msg.what;
                    switch (type) {
                        // clear logcat before collecting
                        case 5001:
                            try {
                                clearLogcat();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        if (scheduled) {
            if (DEBUG) {
                LogUtils.debug("DebugFileUpload", "hasMessages on-air " + scheduled);
            }
        } else {
            // Set before anything is posted so that a concurrent call sees the cycle as pending.
            scheduled = true;
            Message clearMsg = handler.obtainMessage();
            clearMsg.what = 5001;
            // The clear message is queued before the delayed Runnable, so logcat is cleared before
            // the five-minute wait starts.
            handler.sendMessage(clearMsg);

            long delay = TimeUnit.SECONDS.toMillis(getDelaySeconds());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        LogUtils.debug("DebugFileUpload", "postDelayed");
                    }

                    // The upload runs only when the dump exited cleanly; a failed dump simply ends
                    // the cycle.
                    boolean hasLogFiles = dumpLogcat();

                    if (hasLogFiles) {
                        try {
                            uploadLogs();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            scheduled = false;
                        }
                    }

                    // Resetting the flag after the dump and upload attempt lets the next
                    // postUpload schedule a new cycle.
                    scheduled = false;
                }
            }, delay);

            if (DEBUG) {
                LogUtils.debug("DebugFileUpload", "post delay with " + delay + "");
            }
        }
    }
}
