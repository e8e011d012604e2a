/*
 * Downloads an HTTP response body into the file at a fixed path and reports progress through four
 * abstract hooks. The constructor deletes any file already at that path. handleResponse checks the
 * raw OkHttp response for success, a body and usable sizes, then writeToFile streams the body into
 * the file from offset zero, calling onStart, then onProgress after each chunk, then either
 * onWriteFinished or onError. getFileSize takes the expected total from Content-Range when the
 * request sent a Range header, and from Content-Length otherwise.
 */
package com.renvozo.business.ads.core.data.net.downloader;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.business.ads.core.data.cache.file.CacheFileUtils;
import com.renvozo.business.ads.core.utils.CloseUtils;
import com.renvozo.business.ads.core.utils.ConvertUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.StringUtils;
import com.renvozo.e.listener.Callback;

import java.io.File;
import java.io.RandomAccessFile;

import okhttp3.Response;
import okhttp3.ResponseBody;

abstract class DownloadFileCallback extends Callback {
    /**
     * Read once when the class loads, so later changes to LogUtils.isEnabled do not affect this
     * class.
     */
    private static final boolean sIsDebug = LogUtils.isEnabled;

    private final String filePath;

    /**
     * The old file is removed here because the "rw" RandomAccessFile used later writes from offset
     * zero but would not shorten a longer leftover file.
     */
    DownloadFileCallback(String filePath) {
        this.filePath = filePath;
        if (CacheFileUtils.isFileExist(filePath)) {
            CacheFileUtils.deleteFile(filePath);
        }
    }
    /**
     * Returns everything after the first '/', e.g. "bytes 0-99/1000" gives "1000"; getFileSize
     * only calls it after checking that a '/' is present.
     */
    @NonNull
    private static String lastSegment(String src) {
        return src.substring(src.indexOf("/") + 1, src.length());
    }
    /**
     * Reports the HTTP status code both as the error code and in the exception message.
     */
    private void handleHttpError(Response response) {
        onError(response.code(), new Exception("statu code is : " + response.code()));
    }

    public abstract void onStart(long fileSize, long contentLength);

    public abstract void onWriteFinished(long fileSize, long contentLength, long fileWriteBytes);

    public abstract void onError(int statusCode, Exception e);

    public abstract void onProgress(long fileSize, long contentLength, long fileWriteBytes);

    @Override
    public void onError(com.renvozo.http.HttpRequest request, Exception e) {
        onError(-1001, e);
    }

    @Override
    public final void handleResponse(com.renvozo.http.HttpResponse pResponse) {
        if (sIsDebug) {
            LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "[downloadMaterial] onHandleResponse");
        }
        Response okhttpRespone = null;
        ResponseBody body = null;
        long contentLength = 0;
        long fileSize = 0;
        try {
            okhttpRespone = pResponse.getRawResponse();
            if (okhttpRespone != null) {
                if (!okhttpRespone.isSuccessful()) {
                    if (sIsDebug) {
                        LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "[downloadMaterial] onHandleResponse okhttpRespone.isSuccessful() is false");
                    }
                    handleHttpError(okhttpRespone);
                    return;
                }
                body = okhttpRespone.body();
                if (body == null) {
                    if (sIsDebug) {
                        LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "[downloadMaterial] onHandleResponse body is null");
                    }
                    handleHttpError(okhttpRespone);
                    return;
                }
                fileSize = getFileSize(okhttpRespone);
                contentLength = body.contentLength();
                if (sIsDebug) {
                    LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "fileSize : " + fileSize + "  contentLength : " + contentLength);
                }
                // OkHttp reports -1 for an unknown body length; a fileSize of -1 from getFileSize
                // passes this check but fails the size comparison after writing.
                if (fileSize == 0 || contentLength == -1) {
                    handleHttpError(okhttpRespone);
                    return;
                }
            } else {
                if (sIsDebug) {
                    LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "[downloadMaterial] onHandleResponse okhttpRespone is null");
                }
                // There is no raw response here, so the wrapper's status code is used instead.
                onError(pResponse.getStatusCode(), new Exception("HttpResponse's okhttpRespone is null"));
                return;
            }
        } catch (Exception e) {
            if (sIsDebug) {
                LogUtils.error(DownloadFileCallback.class.getSimpleName(), "[downloadMaterial] onHandleResponse e:" + e.getMessage());
            }
            // Any exception while reading headers or sizes ends the call here, and nothing is
            // written.
            onError(pResponse.getStatusCode(), e);
            return;
        }
        // Reached only once a response with a body and known sizes has arrived.
        writeToFile(okhttpRespone, body, fileSize, contentLength);
    }

    /**
     * Every outcome ends in exactly one of onError or onWriteFinished, decided by the download
     * flag, which starts true and is cleared on each failure path.
     */
    private void writeToFile(Response okhttpRespone, ResponseBody body, long fileSize, long contentLength) {
        long fileWritedBytes = 0;
        final int bufferSize = 16 * 1024;
        byte[] buffer = new byte[bufferSize];
        boolean download = true;
        RandomAccessFile randomAccessFile = null;
        try {
            if (sIsDebug) {
                LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "writeToFile begin");
            }
            randomAccessFile = new RandomAccessFile(new File(filePath), "rw");
            randomAccessFile.seek(0);
            // onStart fires only after the file opened, so an open failure goes to onError without
            // onStart.
            onStart(fileSize, contentLength);

            okio.BufferedSource source = body.source();
            if (source != null) {
                int read;
                // okio returns -1 at end of stream; each chunk is written before onProgress
                // reports the running total.
                while ((read = source.read(buffer)) > 0) {
                    randomAccessFile.write(buffer, 0, read);
                    fileWritedBytes += read;
                    onProgress(fileSize, contentLength, fileWritedBytes);
                }
                if (sIsDebug) {
                    LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "[download] writeToFile end : fileSize = " + fileSize + ", contentLength = " + contentLength + ",write = " + fileWritedBytes);
                }
                // All three sizes must match. For a ranged request for bytes 500 onward of a
                // 1000-byte file, fileSize is 1000 from Content-Range but contentLength is 500, so
                // the result is an error.
                download = fileSize == contentLength && contentLength == fileWritedBytes;
                if (!download) {
                    if (sIsDebug) {
                        LogUtils.error(DownloadFileCallback.class.getSimpleName(), "[download] writeToFile fileSize:" + fileSize + "  contentLength=" + contentLength + "  write=" + fileWritedBytes);
                    }
                    onError(okhttpRespone.code(), new Exception("fileSize, contentLength, fileWritedBytes not equals!"));
                }
            } else {
                download = false;
                onError(okhttpRespone.code(), new Exception("body.source() is null"));
            }
        } catch (Exception e) {
            download = false;
            onError(okhttpRespone.code(), e);
            if (sIsDebug) {
                LogUtils.error(DownloadFileCallback.class.getSimpleName(), "[download] writeToFile e:" + e.getMessage());
            }
        } finally {
            // Both the response and the file are closed before onWriteFinished, so the finished
            // callback sees a closed file.
            CloseUtils.closeQuietly(okhttpRespone);
            CloseUtils.closeQuietly(randomAccessFile);
            if (download) {
                onWriteFinished(fileSize, contentLength, fileWritedBytes);
            }
        }
    }

    /**
     * With a Range header, "bytes 0-99/1000" yields 1000, and a missing or slash-free
     * Content-Range yields -1.
     */
    private static long getFileSize(@NonNull Response okhttpRespone) {
        long bytes;
        if (sIsDebug) {
            LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "[downloadMaterial] getFileSize okhttpRespone = " + okhttpRespone);
        }
        String range = okhttpRespone.request().header("Range");
        if (sIsDebug) {
            LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "[downloadMaterial] getFileSize okhttpRespone = " + okhttpRespone + " range = " + range);
        }
        if (!TextUtils.isEmpty(range)) {
            String contentLength = okhttpRespone.header("Content-Range");
            if (sIsDebug) {
                LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "[downloadMaterial] getFileSize okhttpRespone = " + okhttpRespone + " contentLength = " + contentLength);
            }
            if (TextUtils.isEmpty(contentLength) || !StringUtils.containsChar(contentLength, '/')) {
                return -1;
            }
            bytes = ConvertUtils.toLong(lastSegment(contentLength));
            if (sIsDebug) {
                LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "[downloadMaterial] getFileSize1 okhttpRespone = " + okhttpRespone + " size=" + bytes);
            }
            return bytes;
        }
        // 请求没加Range的,走这里
        bytes = ConvertUtils.toLong(okhttpRespone.header("Content-Length"));
        if (sIsDebug) {
            LogUtils.debug(DownloadFileCallback.class.getSimpleName(), "[downloadMaterial] getFileSize2 okhttpRespone = " + okhttpRespone + " size=" + bytes);
        }
        return bytes;
    }
}
