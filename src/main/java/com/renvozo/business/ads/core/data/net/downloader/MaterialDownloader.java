/*
 * A lazily created singleton (holder idiom) that wraps each URL in a DownloadRequest and puts it
 * on one shared MaterialDownloadQueue. Both download methods report empty input with
 * onError3(-200, ...), otherwise call onStart once, enqueue, then resume the queue. cancelAll
 * delegates to the queue's cancelAll, and release only resumes it.
 */
package com.renvozo.business.ads.core.data.net.downloader;

import android.text.TextUtils;

import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.List;

public class MaterialDownloader {

    private final static boolean debug = LogUtils.isEnabled;

    private final static class Holder {
        private static MaterialDownloader sInstance = new MaterialDownloader();
    }

    public static MaterialDownloader getInstance() {
        return Holder.sInstance;
    }

    private final MaterialDownloadQueue queue = new MaterialDownloadQueue(4);

    private MaterialDownloader() {
    }

    /**
     * An empty URL or one that setUrl rejects is reported to the listener and skipped, so the
     * other URLs in a batch are still queued.
     */
    private void submitTask(String url, boolean preload, DownloadListener listener) {
        // This check repeats downloadMaterial's because list entries from downloadMaterials have
        // not been checked.
        if (!TextUtils.isEmpty(url)) {
            DownloadRequest request = new DownloadRequest(preload, listener);
            try {
                request.setUrl(url);
            } catch (RuntimeException e) {
                LogUtils.printStackTrace(e);
                if (listener != null) {
                    listener.onError3(-1001, "url is error!");
                }
                return;
            }
            queue.enqueue(request);
        } else {
            if (listener != null) {
                listener.onError3(-200, "url is empty!");
            }
        }
    }

    private void clearQueue() {
        queue.cancelAll();
    }

    public void downloadMaterial(String url, boolean preload, DownloadListener listener) {
        if (debug) {
            LogUtils.info("MtbMaterialDownloader", "[downloadMaterial] download url :" + url + " isPreload：" + preload);
        }
        if (TextUtils.isEmpty(url)) {
            if (debug) {
                LogUtils.debug("MtbMaterialDownloader", "[downloadMaterial] : url is null!");
            }
            if (listener != null) {
                listener.onError3(-200, "url is empty!");
            }
        } else {
            if (listener != null) {
                // onStart comes before submitTask, so a listener can get onStart followed by
                // onError3 for a malformed URL.
                listener.onStart();
            }
            submitTask(url, preload, listener);
            queue.resume();

        }
    }

    public void downloadMaterials(List<String> urlList, boolean preload, DownloadListener listener) {
        if (CollectionUtils.isEmptyList(urlList)) {
            if (debug) {
                LogUtils.info("MtbMaterialDownloader", "[downloadMaterial] : list is empty!");
            }
            if (listener != null) {
                listener.onError3(-200, "urls is empty!");
            }
        } else {
            if (listener != null) {
                listener.onStart();
            }
            if (debug) {
                LogUtils.info("MtbMaterialDownloader", "[downloadMaterial] : list = " + CollectionUtils.listToString(urlList));
            }
            // One listener is shared by every request in the list: it gets a single onStart but
            // may get one error or finish callback per URL.
            for (String url : urlList) {
                submitTask(url, preload, listener);
            }
            queue.resume();
        }
    }

    public void cancelAll() {
        clearQueue();
    }

    /**
     * This resumes the queue rather than cancelling it.
     */
    public void release() {
        queue.resume();
    }
}
