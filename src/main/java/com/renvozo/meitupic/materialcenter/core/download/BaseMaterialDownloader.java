/*
 * Runs batches of material downloads on a shared worker pool and leaves each concrete step to
 * subclasses. download creates the pool on first use and calls onStart and startDownloads on the
 * caller's thread, then submits one task per entity. Each task runs startModuleDownload, runs
 * startFileDownload only when that returns true, and always reports through onDownloadDone.
 */
package com.renvozo.meitupic.materialcenter.core.download;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 素材下载的流程:先把一批素材标记为下载中,再在下载线程中逐个下载依赖模块和素材文件。
 * 排队的任务按提交顺序执行。
 */
public abstract class BaseMaterialDownloader<T> {
    private static final int THREAD_NUM = 3;
    /**
     * Shared across all download calls, so every task gets a unique, increasing number.
     */
    private final AtomicLong sequence = new AtomicLong();
    private ThreadPoolExecutor executor;

    public abstract ThreadPoolExecutor createExecutor(int threadNum);

    protected abstract void onStart();

    protected abstract void startDownloads(@NonNull List<T> entities);

    protected abstract void onDownloadDone(boolean isSuccess, T task);

    protected abstract boolean startModuleDownload(T entity);

    protected abstract void startFileDownload(T entity);

    protected abstract void cancelDownloads(@NonNull List<T> entities);

    /**
     * 下载一批素材;依赖模块提交失败的素材不再下载文件。
     */
    public void download(@NonNull List<T> entities) {
        synchronized (this) {
            // The lock makes concurrent first calls create only one pool.
            if (executor == null) {
                executor = createExecutor(THREAD_NUM);
            }
        }
        onStart();
        // Runs before any task is submitted, so the whole batch is marked before a worker can
        // touch it.
        startDownloads(entities);
        for (T entity : entities) {
            executor.execute(new DownloadTask(entity, sequence.getAndIncrement()));
        }
    }

    /**
     * 取消这些素材的下载。
     */
    public void releaseEntities(@NonNull List<T> entities) {
        cancelDownloads(entities);
    }

    public void releaseEntity(T entity) {
        cancelDownloads(Collections.singletonList(entity));
    }

    private final class DownloadTask implements Runnable, Comparable<DownloadTask> {
        private final T entity;
        private final long order;

        DownloadTask(T entity, long order) {
            this.entity = entity;
            this.order = order;
        }

        @Override
        public void run() {
            boolean success = false;
            try {
                if (startModuleDownload(entity)) {
                    startFileDownload(entity);
                    success = true;
                }
            } finally {
                // Placed in finally so the callback fires even when a step throws. success stays
                // false in that case, and also when startModuleDownload returns false.
                onDownloadDone(success, entity);
            }
        }

        @Override
        public int compareTo(@NonNull DownloadTask other) {
            // Ranks tasks by submission number. This ordering matters only where the executor from
            // createExecutor compares queued tasks.
            return Long.compare(order, other.order);
        }
    }
}
