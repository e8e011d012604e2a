/*
 * Counts the material downloads for one ad and reports the outcome to a Listener. Each onFinished
 * call raises completedCount, whether it comes from a real download or from a cache hit the caller
 * reports directly. Once the count equals total, the result is posted to the main thread:
 * onError(200) if any error was seen, otherwise onSuccess. onError3 passes only the first error
 * straight on, on the calling thread, and marks the batch as failed.
 */
package com.renvozo.business.ads.core.cpm.s2s;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.business.ads.core.data.net.downloader.DownloadListener;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 此类描述的是：批量加载监听器
 */
public class BatchLoadTask implements DownloadListener {

    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * The number of onFinished calls needed before the final result is posted; if the count never
     * reaches it, no final callback is made.
     */
    private final int total;
    private int completedCount = 0;
    private boolean hasError = false;
    /**
     * Guards onError3, so the listener gets at most one direct error from this task.
     */
    private boolean errorReported;
    private String tag;
    private Listener listener;
    private Handler mainHandler;

    public BatchLoadTask(Listener listener, int total, String tag) {
        this.listener = listener;
        this.total = total;
        this.tag = tag;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError3(int errorCode, CharSequence errorReason) {
        hasError = true;
        if (DEBUG) {
            LogUtils.d("BatchLoadTask", "onError() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorReason + "]");
        }
        if (!errorReported) {
            listener.onError(errorCode);
            errorReported = true;
        }
    }

    @Override
    public void onFinished(String filePath, int sourceFromCache) {
        completedCount++;
        if (DEBUG) {
            LogUtils.d("BatchLoadTask", tag + " onComplete url = [" + filePath + "], 来源于 sourceFromCache = [" + sourceFromCache + "], i = [" + completedCount + "], total = [" + total + "]");
        }

        // Exact equality means calls beyond total post nothing more; with total 3, only the third
        // onFinished posts a result.
        if (completedCount == total) {
            if (hasError) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(200);
                    }
                });
            } else {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cache flag comes from the last finished item only; for example, a
                        // third item with sourceFromCache 1 gives onSuccess(true).
                        listener.onSuccess(sourceFromCache == 1);
                    }
                });
            }
        }
    }

    public void onCancel() {

    }

    public interface Listener {
        void onSuccess(boolean isFromCache);

        void onError(final int errorCode);
    }
}
