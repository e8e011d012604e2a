/*
 * Saves a successful HTTP response body to a file, resuming at a byte offset stored per URL in a
 * DownloadDatabase. onResponse reads the stored file size and written count and checks them
 * against the total size the server reports. It then seeks the file to the stored offset and
 * copies the body chunk by chunk, updating the stored count after every chunk. Subclasses get
 * onStart before the copy, onProgress per chunk, and onFinish unless an exception was reported
 * through onError. The record is deleted once its stored size equals its written count, so the
 * next download of that URL starts from zero.
 */
package com.renvozo.e.download;

import android.text.TextUtils;

import com.renvozo.download.cache.DownloadDatabase;
import com.renvozo.download.cache.FileUtils;
import com.renvozo.download.cache.LogTag;
import com.renvozo.e.listener.Callback;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class FileDownloadCallback extends Callback {

    private static final String TAG = FileDownloadCallback.class.getSimpleName();

    private String filePath = "";

    /**
     * 256 KiB (262144 bytes); one buffer of getBufferSize() bytes is allocated per response.
     */
    private int bufferSize = 1024 * 256;

    public FileDownloadCallback(String filePath) {
        this.filePath = filePath;

        LogTag.LOGGER.debug(TAG, "fileSavePath: " + filePath);
    }

    /**
     * 根据ResponseHeaders获取文件的总长度
     */
    private long getTotalLength(final Response response) {
        // Without a Range header the whole file is the body, so Content-Length is the total. With
        // a range the total is the part after the first slash of Content-Range: "bytes
        // 1000-4999/5000" gives 5000. A missing header gives -1.
        if (response.request().header("Range") == null) {
            //请求没有Range时可直接获取Content-Length
            String contentLength = response.header("Content-Length");
            if (contentLength != null) {
                return Long.valueOf(contentLength);
            }
        } else {
            final String contentRange = response.header("Content-Range");
            if (contentRange != null && contentRange.contains("/")) {
                final int lastIndex = contentRange.indexOf("/");
                return Long.valueOf(contentRange.substring(lastIndex + 1, contentRange.length()));
            }
        }
        return -1L;
    }

    /**
     * Exceptions from close are swallowed so that closing never replaces the error or result being
     * reported.
     */
    private void closeResponse(final Response response) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception e) {
                // 忽略关闭时的异常
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public abstract void onStart(long fileSize, final long responseLength);

    public abstract void onProgress(long fileSize, final long responseLength, long progress);

    public abstract void onError(HttpRequest request, final int statusCode, final Exception e);

    @Override
    public final void onRequestFailure(final HttpRequest request, final Exception e) {
        // Reports the request held by this callback, not the argument, with -1 standing for "no
        // HTTP status".
        onError(getRequest(), -1, e);
    }

    @Override
    public final void onResponse(final HttpResponse response) {
        final Response rawResponse = response.getRawResponse();
        if (rawResponse.isSuccessful()) {
            RandomAccessFile fileAccessor = null;
            // httpFileSize is the whole file, httpContentLength only this body. When resuming a
            // 5000-byte file at offset 1000, they are 5000 and 4000.
            long httpFileSize = getTotalLength(rawResponse);
            long httpContentLength = rawResponse.body().contentLength();
            long recordOfFileSize = 0L;
            long recordOfWrite = 0L; //包含前面断点写入的大小
            LogTag.LOGGER.debug(TAG, "[httpFileSize/httpContentLength][" + httpFileSize + "/" +
                    httpContentLength + "]");
            DownloadDatabase downloadDatabase = new DownloadDatabase(getRequest().getContext());

            if (downloadDatabase != null) {
                JSONObject downloadInfo = downloadDatabase.query(response.getUrl());
                // A URL seen for the first time is recorded with the server total and 0 written.
                if (downloadInfo == null) {
                    downloadDatabase.replace(response.getUrl(), httpFileSize, recordOfWrite);
                } else {
                    recordOfFileSize = downloadInfo.optLong("filesize", 0L);
                    recordOfWrite = downloadInfo.optLong("write", 0L);
                    LogTag.LOGGER.debug(TAG, "[recordOfFileSize/recordOfWrite][" + recordOfFileSize + "/" + recordOfWrite + "]");

                    String eMsg = null;

                    // The first failing check wins. With a stored size of 5000, 1000 written and a
                    // server total of 5000, all checks pass and the copy resumes at byte 1000. If
                    // the server now reports 6000, the sizes differ and an error is raised.
                    if (recordOfWrite > recordOfFileSize) {
                        eMsg = "recordOfWrite is Large than recordOfFileSize";
                    } else if (recordOfFileSize != httpFileSize) {
                        eMsg = "recordOfWrite is not equal httpFileSize";
                    } else if (recordOfFileSize < 0) {
                        eMsg = "recordOfFileSize is invalid";
                    } else if (httpFileSize < 0) {
                        eMsg = "httpFileSize is invalid";
                    }

                    // On any mismatch the record is deleted and nothing is written to the file.
                    // The next attempt then takes the first-time path and starts from offset 0.
                    if (!TextUtils.isEmpty(eMsg)) {
                        downloadDatabase.remove(response.getUrl());
                        downloadDatabase.release();
                        closeResponse(rawResponse);
                        this.onError(getRequest(), rawResponse.code(), new Exception("FileCallBackException["
                                + eMsg + "][httpFileSize/httpContentLength/recordOfFileSize/recordOfWrite]" +
                                "[" + httpFileSize + "/" + httpContentLength + "/" + recordOfFileSize + "/" + recordOfWrite + "]"));
                        return;
                    }
                }
            }

            final int bufSize = getBufferSize();
            byte[] buffer = new byte[bufSize];
            long progress = 0L;
            boolean isFinish = true;
            try {
                if (!FileUtils.isFileExists(getFilePath())) {
                    FileUtils.createFile(getFilePath());
                }

                //使用RandomAccessFile从断点记录的位置继续写入
                fileAccessor = new RandomAccessFile(new File(getFilePath()), "rw");
                // A fresh download truncates any existing file, so bytes left from an earlier,
                // longer file don't remain past the new end.
                if (recordOfWrite == 0L) {
                    fileAccessor.setLength(0L);
                }

                // Body bytes are written starting at the stored offset, so the body is expected to
                // begin at that position of the whole file.
                fileAccessor.seek(recordOfWrite);
                LogTag.LOGGER.debug(TAG, "RandomAccessFile Seek to :" + recordOfWrite);

                onStart(httpFileSize, httpContentLength);

                int len = 0;
                // The loop ends when read returns -1 at end of body. progress counts only this
                // response's bytes, not the resumed offset, and that is the value onProgress
                // receives.
                while ((len = rawResponse.body().source().read(buffer)) > 0) {
                    fileAccessor.write(buffer, 0, len);
                    progress += len;
                    // The record is updated after each chunk, so an interrupted copy can later
                    // resume right after the last chunk written.
                    if (downloadDatabase != null) {
                        //数据库记录的是包含断点前已写入大小的总值
                        downloadDatabase.update(response.getUrl(), httpFileSize, progress + recordOfWrite);
                    }
                    onProgress(httpFileSize, httpContentLength, progress);
                }
            } catch (final FileNotFoundException e) {
                // Clearing isFinish keeps onFinish from being called after onError has been
                // reported.
                isFinish = false;
                onError(getRequest(), rawResponse.code(), e);
            } catch (final IOException e) {
                isFinish = false;
                onError(getRequest(), rawResponse.code(), e);
            } finally {

                // The cleanup below runs whether the copy succeeded or failed, so the response and
                // file are always closed.
                closeResponse(rawResponse);

                if (fileAccessor != null) {
                    try {
                        fileAccessor.close();
                    } catch (final IOException e) {
                        isFinish = false;
                        onError(getRequest(), rawResponse.code(), e);
                    }
                }

                if (downloadDatabase != null) {
                    JSONObject downloadInfo = downloadDatabase.query(response.getUrl());
                    if (downloadInfo != null) {
                        // Different defaults (-1 and -2) keep a record with a missing field from
                        // counting as complete.
                        if (downloadInfo.optLong("filesize", -1L)
                                == downloadInfo.optLong("write", -2L)) {
                            // 下载成功
                            LogTag.LOGGER.debug(TAG, "File Download Finish : " + response.getUrl());
                            downloadDatabase.remove(response.getUrl());
                        }
                    }
                    downloadDatabase.release();
                }

                // onFinish depends only on no exception having occurred, not on the record having
                // reached the full size.
                if (isFinish) {
                    onFinish(httpFileSize, httpContentLength, progress);
                }
            }
        } else {
            // A non-2xx response is closed and reported with its status code, and the database is
            // never opened.
            closeResponse(rawResponse);
            onError(getRequest(), rawResponse.code(),
                    new Exception("statusCode is : " + rawResponse.code()));
        }
    }

    /**
     * Not final, so a subclass can override it to change the size of each read.
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * 文件下载完成后的回调
     */
    public abstract void onFinish(long fileSize, final long responseLength, final long completiionLength);

}
