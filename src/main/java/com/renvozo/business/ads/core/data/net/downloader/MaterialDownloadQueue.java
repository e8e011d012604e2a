/*
 * Specialises the download queue for ad material by checking each request before it is queued. The
 * checks are: URLs already downloading, the network limit for preloads, the temp-file path and the
 * image cache. A request whose URL is already in urlSet is parked in itemSet instead of
 * downloading. When that URL finishes or fails, findAndNotify tells each parked item through its
 * listener. Download events from the base queue end in finishItem or finishWithError. These notify
 * the request itself unless it is a preload, then notify parked duplicates and drop the URL from
 * urlSet.
 */
package com.renvozo.business.ads.core.data.net.downloader;

import com.renvozo.business.ads.core.data.ImageLoader;
import android.text.TextUtils;

import com.renvozo.business.ads.core.data.cache.file.TempFileCache;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;

/**
 * 动态加载素材的具体实现类
 */
final class MaterialDownloadQueue extends DownloadQueue {
    /**
     * 序列化编号
     */
    private static final long   serialVersionUID = 7649701543557432512L;
    /**
     * 标签
     */
    private static final String TAG              = "MtbMaterialDownloadQueue";
    /**
     * 日志开关
     */
    private static final boolean debugEnabled    = LogUtils.DEBUG;
    /**
     * 资源列表
     */
    private final Set<DownloadRequest> itemSet = new HashSet<>();
    /**
     * URL列表
     */
    private final Set<String> urlSet;

    /**
     * urlSet starts with a capacity of twice maxDownload, for example 6 when three downloads may
     * run.
     */
    MaterialDownloadQueue(int maxDownload) {
        super(maxDownload);
        urlSet = new HashSet<>(maxDownload << 1);
    }

    /**
     * 寻找下载任务并更新状态
     */
    private void findAndNotify(HttpRequest request, ItemCallback callback) {
        if (request == null || callback == null) {
            return;
        }

        // Matches are collected first and notified afterwards, so itemSet is not modified while it
        // is being iterated. removeAll then drops exactly the notified items.
        List<DownloadRequest> items = new ArrayList<>();
        for (DownloadRequest requestItem : itemSet) {
            // URLs are matched ignoring case. Every matching waiting item is notified and
            // removed, and the URL is always removed from urlSet.
            if (requestItem.getUrl().equalsIgnoreCase(request.getUrl())) {
                items.add(requestItem);
            }
        }
        for (DownloadRequest item : items) {
            callback.onItem(item);
        }
        itemSet.removeAll(items);
        if (null != urlSet) {
            urlSet.remove(request.getUrl());
        }
    }

    /**
     * log打印
     */
    private static void logDebug(HttpRequest task, String method, String... message) {
        // Builds the message from the method label, an equals sign and the URL, then appends each
        // extra string. Any exception while formatting is only logged.
        if (!debugEnabled) {
            return;
        }

        if (task == null || TextUtils.isEmpty(task.getUrl()) || TextUtils.isEmpty(method)) {
            return;
        }

        try {
            StringBuilder sb = new StringBuilder(String.format(Locale.getDefault(), "%s = " + task.getUrl(), method));
            if (message != null) {
                for (String s : message) {
                    sb.append(s);
                }
            }
            if (debugEnabled) {
                LogUtils.d(TAG, sb.toString());
            }

        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * 下载失败后的错误执行机制
     * @param e 下载异常
     */
    private void reportError(HttpRequest request, final int errorCode, final Exception e) {
        // Each parked duplicate gets onError3 with the exception message, or an empty string when
        // the exception or its message is null.
        findAndNotify(request, new ItemCallback() {
            @Override
            public void onItem(DownloadRequest item) {
                if (debugEnabled) {
                    LogUtils.d(TAG, "[download][onRepeatRequestsErrorListener] doListener url = " + item.getUrl());
                }
                //failed, report error.
                item.getListener().onError3(errorCode, e != null ? (e.getMessage() != null ? e.getMessage() :
                        "") : "");
            }
        });
    }

    /**
     * 检查重复请求和缓存
     * @return 为 true 时无需加入下载队列
     */
    private boolean handleCached(DownloadRequest item) {
        // Returns true when the item must not go to the network. That covers null input, a
        // duplicate URL already downloading, a preload on a network that disallows preloads, an
        // empty temp path (reported as error -1000), and material already cached (finished at
        // once). Only when none applies does it set url2 to the temp path and return false.
        if (item != null) {
            //在urlSet中说明有重复素材下载需求，item为重复的下载素材信息
            if (urlSet.contains(item.getUrl())) {
                // A duplicate without a listener is not parked, because findAndNotify calls the
                // listener of every item it finds.
                if (item.getListener() != null) {
                    //加入到重复下载列表中
                    itemSet.add(item);
                }
                return true;
            } else if (item.isPreload() && !NetUtils.isPreloadSupported()) {
                // 预加载网络类型限制
                return true;
            } else {
                // 获取临时下载路径
                String path = TempFileCache.getTmpPath(item.getUrl());
                if (TextUtils.isEmpty(path)) {
                    //这里反馈的是异常情况
                    finishWithError(item, -1000, new Exception("the tmp download file path is empty!"));
                    return true;
                } else {
                    //如果不为空，则设置下载的目录为这里
                    item.setUrl2(path);
                    // 已有缓存则直接完成
                    if (hasCache(item)) {
                        finishItem(item);
                        return true;
                    }
                    //否则需要进行超前下载
                    if (debugEnabled) {
                        LogUtils.d(TAG, "[PreloadTest] isPreload = " + item.isPreload() + ", " + item.getUrl() + " begin to download right now");
                    }
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    /** 素材下载异常 */
    private void onDownloadFailed(HttpRequest task, int errorCode, Exception e) {
        if (debugEnabled) {
            LogUtils.d(TAG, "[download][downLoadException]   url = " + task.getUrl());
        }
        // Deletes the partial temp file for the URL, then reports the error to the request and to
        // every parked duplicate.
        synchronized (this) {
            //清除tempfile
            TempFileCache.deleteTempFile(task.getUrl());

            finishWithError(task, errorCode, e);
        }
    }

    /**
     * 素材是否已有缓存
     */
    private static boolean hasCache(HttpRequest task) {
        //如果缓存有数据则不需要进行超前下载，否则需要进行超前下载
        if (task != null && ImageLoader.isCached(task.getUrl())) {
            return true;
        }

        return false;
    }

    private void notifyFinished(HttpRequest task) {
        findAndNotify(task, new ItemCallback() {
            @Override
            public void onItem(DownloadRequest item) {
                item.getListener().onFinished(item.getUrl(), 0);
            }
        });
    }

    /**
     * For a non-preload request, the error goes to its own listener before the listener is
     * cleared. The message is the exception's message, an empty string for a null message, or a
     * fixed text when there is no exception. Preloads report nothing themselves. Either way the
     * request is cancelled, and parked duplicates are then told through reportError.
     */
    private void finishWithError(HttpRequest task, int errorCode, Exception e) {
        String msg;
        if (task instanceof DownloadRequest) {
            DownloadRequest item = (DownloadRequest) task;
            if (!item.isPreload()) {
                //非预加载素材
                msg = e != null ? (e.getMessage() != null ? e.getMessage() : "") : "download Exception!";
                item.deliverError(errorCode, msg);
                item.clearListener();
            }
            task.cancel();
        }
        reportError(task, errorCode, e);
    }

    /**
     * 素材已有缓存
     */
    private void onDownloaded(HttpRequest task) {
        // Used when onStart finds the material already cached. The item is finished as if
        // downloaded, its request is cancelled, and cancel removes it from the queues and urlSet.
        if (debugEnabled) {
            LogUtils.d(TAG, "[downLoaded]   url = " + task.getUrl());
        }
        synchronized (this) {
            finishItem(task);
            task.cancel();
            cancel(task);
        }
    }

    private void onDownloadSuccess(HttpRequest task) {
        // Marks the temp file as downloaded and finishes the item and its parked duplicates.
        // cancel then clears it from the queues and urlSet, so the URL can be requested again.
        if (debugEnabled) {
            LogUtils.d(TAG, "[downLoadSuccess]   url = " + task.getUrl());
        }
        synchronized (this) {
            //更新TempFileCache中对应的url对应的项目为已下载
            TempFileCache.markDownloaded(task.getUrl());
            finishItem(task);
            cancel(task);
        }
    }

    //更新素材下载完成状态
    private void finishItem(HttpRequest task) {
        // Mirrors finishWithError for success: non-preload requests are notified and lose their
        // listener. Parked duplicates then get onFinished with their URL and 0.
        if (task instanceof DownloadRequest) {
            DownloadRequest item = (DownloadRequest) task;
            if (!item.isPreload()) {
                item.notifyFinished();
                item.clearListener();
            }
            task.cancel();
        }
        notifyFinished(task);
    }

    private void cancelIfPreload(HttpRequest task) {
        // Tasks that are not DownloadRequest, and those that are not preloads, are left in place.
        if (task == null || !(task instanceof DownloadRequest)) {
            return;
        }
        // 预加载任务从队列中移除
        if (((DownloadRequest) task).isPreload()) {
            cancel(task);
        }
    }

    @Override
    public void cancelAll() {
        // urlSet is cleared along with the queues so later requests for the same URLs are not
        // treated as duplicates. itemSet keeps its parked items.
        synchronized (this) {
            super.cancelAll();
            urlSet.clear();
        }
    }

    /**
     * 压入下载队列,首先查找缓存项中的缓存
     */
    public void enqueue(DownloadRequest task) {
        // handleCached runs inside the lock, so the duplicate check and the urlSet add happen as
        // one step.
        synchronized (this) {
            if (handleCached(task)) {
                return;
            }

            urlSet.add(task.getUrl());
            // The temp path supplies the URL argument, and enqueue ignores the request if it returns
            // empty, even though the URL was already added to urlSet.
            super.enqueue(task, task.getUrl2());
        }
    }

    @Override
    public void cancel(HttpRequest request) {
        synchronized (this) {
            super.cancel(request);
            // Removing the URL lets a later enqueue of it download again instead of being parked
            // as a duplicate.
            if (request != null) {
                urlSet.remove(request.getUrl());
            }
        }
    }

    @Override
    public void onError(HttpRequest task, int errorCode, Exception e) {
        // Failures are logged, then the temp file is deleted and the error is delivered to the
        // request and its duplicates.
        if (task == null) {
            return;
        }

        logDebug(task, "[onOutException] requestUrl = ", "; exception = " + (e.getMessage() != null ? e.getMessage() : ""));
        onDownloadFailed(task, errorCode, e);
    }

    @Override
    public void onStart(HttpRequest task, long total, long current) {
        if (task == null) {
            return;
        }
        logDebug(task, "[onOutWriteStart] start = ");

        // If the material is in the image cache by the time the download starts, the download is
        // ended and treated as finished.
        if (hasCache(task)) {
            onDownloaded(task);
            return;
        }
    }

    @Override
    public void onProgress(HttpRequest task, long total, long current, long steps) {
        if (task == null) {
            return;
        }
        logDebug(task, "[onOutWrite] downloading = ");
    }

    @Override
    public void onComplete(HttpRequest task, long total, long current, long steps) {
        if (task == null) {
            return;
        }
        logDebug(task, "[onOutWriteFinish] finish = ");

        onDownloadSuccess(task);
    }

    /**
     * Iterates a snapshot because cancel changes the waiting and running queues. Only preload
     * requests are cancelled.
     */
    void cancelPreloadTasks() {
        for (HttpRequest task : (Queue<HttpRequest>) snapshot()) {
            cancelIfPreload(task);
        }
    }

    private interface ItemCallback {
        void onItem(DownloadRequest item);
    }
}
