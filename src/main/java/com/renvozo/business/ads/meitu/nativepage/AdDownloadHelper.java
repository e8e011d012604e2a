/*
 * Queues a file download through Android's DownloadManager into the public Downloads directory and
 * records it in the maps inherited from DownloadHelper. downloadFile rejects empty input and any
 * url already held in sDownloadMap, makes sure the Downloads directory exists, prepares a title
 * name from the url, and then enqueues the request. On success the new download id becomes the key
 * for both the url in sDownloadMap and the relative path in sPathMap.
 */
package com.renvozo.business.ads.meitu.nativepage;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.business.ads.core.data.cache.file.FileCacheUtils;
import com.renvozo.business.ads.core.utils.AndroidVersion;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.util.StorageUtils;
import com.renvozo.webview.download.DownloadHelper;

import java.io.File;

/**
 * 提供下载接口类
 *
 */
public final class AdDownloadHelper extends DownloadHelper {
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * 确保SD卡路径已存在
     *
     * @return 目录是否可用
     */
    private static boolean ensureExternalDir(String type) {
        if (TextUtils.isEmpty(type) || !StorageUtils.isExternalStorageAvailable()) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(type);
        // The directory counts as usable if it already exists as a directory or if mkdirs creates
        // it. A plain file with that name that cannot be replaced gives false.
        if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
            return true;
        }
        return false;
    }

    /**
     * 调用系统下载方法下载文件
     *
     * @param url  下载连接
     * @param path 目标路径
     * @return 是否成功
     */
    public static boolean downloadFile(String url, String path) {
        if (DEBUG) {
            LogUtils.d("MtbDownloadHelper", "downloadFile url=" + url + ",path=" + path);
        }
        // A url still present as a value in sDownloadMap is refused, so the same url is not queued
        // twice while its entry remains.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || sDownloadMap.containsValue(url)) {
            return false;
        }

        if (!ensureExternalDir(Environment.DIRECTORY_DOWNLOADS)) {
            return false;
        }

        Context context = BaseApplication.getApplication();
        if (context == null) {
            return false;
        }
        try {
            String fileName = prepareFileName(url, path);
            if (DEBUG) {
                LogUtils.d("MtbDownloadHelper", "downloadFile fileName=" + fileName);
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager == null) {
                return false;
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            // The MIME type is always the package-archive type, whatever the url points to.
            request.setMimeType("application/vnd.android.package-archive");
            // path is taken relative to the public Downloads directory, so "a/b.apk" lands at
            // Downloads/a/b.apk.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path);

            // The notification shows while the download runs and stays after it completes.
            if (AndroidVersion.isAtLeastHoneycomb()) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            long downloadId = downloadManager.enqueue(request);

            // These entries are what the duplicate check above reads on later calls.
            sDownloadMap.put(downloadId, url);
            sPathMap.put(downloadId, path);
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    /**
     * 提前建立目录和命名文件名
     */
    private static String prepareFileName(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return "";
        }

        String fileName = URLUtil.guessFileName(url, null, null);
        if (fileName == null) {
            fileName = "file";
        }
        FileCacheUtils.prepareDirectory(new File(path));
        return fileName;
    }
}
