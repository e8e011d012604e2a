/*
 * Static front for the MaterialDownloader singleton that downloads ad materials one at a time or
 * in batches, and pauses or cancels them.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.data.net.downloader.DownloadListener;
import com.renvozo.business.ads.core.data.net.downloader.MaterialDownloader;

import java.util.List;

/**
 * 素材下载助手。
 *
 */
public final class DownloadHelper2 {

    public static void downloadMaterial(String url, boolean isPreload, DownloadListener listener) {
        MaterialDownloader.getInstance().downloadMaterial(url, isPreload, listener);
    }

    public static void downloadMaterials(List<String> urls, boolean isPrefetch, DownloadListener listener) {
        MaterialDownloader.getInstance().downloadMaterials(urls, isPrefetch, listener);
    }

    /**
     * 暂停预请求材料。
     */
    public static void pauseDownloads() {
        // Pausing is done by releasing the downloader.
        MaterialDownloader.getInstance().release();
    }

    /**
     * 停止预请求材料。
     */
    public static void stopDownloads() {
        // Stopping is done by cancelling every download the downloader holds.
        MaterialDownloader.getInstance().cancelAll();
    }

    /**
     * 当材料未被缓存时进行下载，否则直接回调完成。
     *
     * @param url          材料地址
     * @param isPrecaching 是否预请求
     * @param listener     回调监听
     */
    public static void downloadMaterialIfAbsent(String url, boolean isPrecaching, DownloadListener listener) {
        // When ImageLoader reports the URL as cached, no download runs and the listener is called
        // at once with code 1 on the caller's thread; the listener must not be null in that
        // branch.
        if (!ImageLoader.isCached(url)) {
            MaterialDownloader.getInstance().downloadMaterial(url, isPrecaching, listener);
        } else {
            listener.onFinished(url, 1);
        }
    }
}
