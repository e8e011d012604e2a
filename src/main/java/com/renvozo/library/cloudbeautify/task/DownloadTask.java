/*
 * Downloads a URL into a local file, retrying failed attempts and letting a cancel abort the
 * request in flight. downloadFile makes up to retryCount plus one GET attempts. Each attempt
 * streams the body to disk through writeStream and is accepted only when the written size equals
 * the Content-Length header. The result is 0 on success and -2 when the attempts failed. The
 * request is kept in a volatile field so onCancel can reach it from whichever thread calls it.
 */
package com.renvozo.library.cloudbeautify.task;

import android.text.TextUtils;

import com.renvozo.library.cloudbeautify.UploadSettings;
import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.cloudbeautify.log.RequestUtils;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadTask extends BaseTask {

    /**
     * Volatile so that a cancel issued while downloadFile runs sees the request being executed; it
     * is cleared only after a verified download.
     */
    private volatile HttpRequest currentRequest;

    private void reportFileSize(int length) {
        if (listener == null) {
            return;
        }
        listener.putInt("download_filesize", length);
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the body in 131072-byte chunks, truncating any existing file. Both streams are closed
     * on every path, including the response stream this method did not open. Returns false on any
     * IOException.
     */
    private boolean writeStream(File targetFile, InputStream inputStream) {
        byte[] buffer = new byte[1024 * 128];
        int read;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(targetFile);
            while ((read = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            if (CloudLogger.isEnabled()) {
                e.printStackTrace();
            }
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
        }
    }

    /**
     * Yields -1 when the header is missing or empty, or cannot be parsed as an int, e.g. "abc" or
     * a value above 2147483647.
     */
    public int parseContentLength(HttpResponse response) {
        try {
            String contentLength = response.getHeader("Content-Length");
            if (!TextUtils.isEmpty(contentLength)) {
                return Integer.valueOf(contentLength);
            } else {
                return -1;
            }
        } catch (Exception e) {
            if (CloudLogger.isEnabled()) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int downloadFile(String targetPath, String url) {
        int result = 0;
        File targetFile = new File(targetPath);
        HttpRequest request = new HttpRequest("GET");
        request.setUrl(url);
        currentRequest = request;
        CloudLogger.logDebug("pic download start");
        // The bound is inclusive, so a retry count of 2 gives three attempts, and a cancel is
        // checked before each one.
        for (int i = 0; i <= UploadSettings.getRetryCount(); i++) {
            if (isCancelled()) {
                return result;
            }
            // Removes what an earlier attempt left, so that the size check sees only this
            // attempt's bytes.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            try {
                HttpResponse response = HttpManager.getInstance().execute(request, UploadSettings.buildTimeoutConfig());
                CloudLogger.logDebug("pic download onResponse");
                if (response != null && RequestUtils.isSuccessCode(response.getStatusCode())) {
                    if (writeStream(targetFile, response.getBodyStream())) {
                        reportFileSize((int) targetFile.length());
                        int contentLength = parseContentLength(response);
                        // A missing header gives -1, which no file length equals, so such a
                        // response counts as failed. Example: header 5000 with a 5000-byte file
                        // succeeds; header 5000 with 4096 bytes written sets -2 and retries.
                        if (contentLength == targetFile.length()) {
                            currentRequest = null;
                            return 0;
                        } else {
                            result = -2;
                        }
                    } else {
                        result = -2;
                    }
                } else {
                    result = -2;
                }
            } catch (Exception e) {
                if (CloudLogger.isEnabled()) {
                    e.printStackTrace();
                }
                result = -2;
            }
        }
        return result;
    }

    protected Integer executeDownload(Object... params) {
        String targetPath = (String) params[0];
        String url = (String) params[1];
        return downloadFile(targetPath, url);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return executeDownload(params);
    }

    @Override
    protected void onCancel() {
        HttpRequest request = currentRequest;
        if (request != null) {
            request.cancel();
        }
    }
}
