/*
 * Runs ad load sessions on two fixed thread pools, ten threads for normal loads and four for
 * prefetches, and keeps the latest Future for each ad position in a SparseArray keyed by position.
 * A new load for a position cancels and replaces that position's earlier load. A prefetch is
 * dropped while one for the same position is still pending or running. hasDone reads the load map
 * to tell callers whether a position's last load has finished, and both pools create named threads
 * that log uncaught throwables.
 */
package com.renvozo.business.ads.core.agent;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 管理 广告加载会话（{@link AdLoadSession }） 的线程池；
 */

public class AdSessionPool {

    /**
     * Gates every log call in this class; its value is copied from LogUtils.isEnabled once, when
     * the class initializes.
     */
    public static final boolean DEBUG = LogUtils.isEnabled;

    private static final ExecutorService loadExecutor;

    /**
     * Holds the latest load Future per position. Entries are only replaced by runLoad and are not
     * removed when a task ends, so hasDone has to ask isDone.
     */
    private static final SparseArray<Future<?>> loadFutures;

    private static final ExecutorService prefetchExecutor;

    private static final SparseArray<Future<?>> prefetchFutures;

    static {
        loadExecutor = Executors.newFixedThreadPool(10, new SessionThreadFactory("load"));
        loadFutures = new SparseArray<>();
        prefetchExecutor = Executors.newFixedThreadPool(4, new SessionThreadFactory("prefetch"));
        prefetchFutures = new SparseArray<>();
    }

    /**
     * 提交广告请求会话，同一位置尚存的旧请求会被取消
     */
    public static void runLoad(final int position, final AdLoadSession session) {
        if (DEBUG) {
            LogUtils.info("AdSessionPool", "runLoad  position: " + position);
        }
        // The previous load for the position is removed and cancelled with interruption before the
        // new one is submitted, so at most one load per position is tracked. Cancelling a Future
        // that has already completed has no effect.
        Future<?> f = loadFutures.get(position);
        if (f != null) {
            loadFutures.delete(position);
            f.cancel(true);
            if (DEBUG) {
                LogUtils.info("AdSessionPool", "runLoad  position: " + position + " delete =" + f);
            }
        }
        Future<?> future = loadExecutor.submit(session);
        if (DEBUG) {
            LogUtils.info("AdSessionPool", "runLoad  position: " + position + " put f=" + future);
        }
        loadFutures.put(position, future);
    }

    // 判断广告请求是否已经完毕
    public static boolean hasDone(final int position) {
        if (DEBUG) {
            LogUtils.info("AdSessionPool", "hasDone  position: [" + position + "]");
        }
        // Gives true when no load was ever submitted for the position or the tracked one has
        // finished, including by cancellation. Only a tracked, unfinished Future gives false.
        Future<?> f = loadFutures.get(position);
        if (f != null && !f.isDone()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 提交预拉取会话，同一位置已有未完成的预拉取时不重复提交
     */
    public static void runPrefetch(final int position, final AdLoadSession session) {
        if (DEBUG) {
            LogUtils.info("AdSessionPool", "runPrefetch  position: " + position);
        }
        Future<?> f = prefetchFutures.get(position);
        // Unlike runLoad, a running prefetch is left alone and the new session is not submitted. A
        // new prefetch goes in only when none is tracked or the tracked one has ended or been
        // cancelled.
        if (f == null || f.isDone() || f.isCancelled()) {
            Future<?> future = prefetchExecutor.submit(session);
            prefetchFutures.put(position, future);
            if (DEBUG) {
                LogUtils.info("AdSessionPool", "runPrefetch  position: " + position + " put f=" + future);
            }
        }
    }

    private static class SessionExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (DEBUG) {
                LogUtils.error("AdSessionPool", "LoadSessionExceptionHandler uncaughtException : " + "\nthread : " + t + "\ne : " + e);
            }
            // The first log line only concatenates t and e, which tolerates null. The calls below
            // dereference both, so they are skipped when either is null.
            if (t == null || e == null) {
                return;
            }
            if (DEBUG) {
                LogUtils.info("AdSessionPool", "This is:" + t.getName() + ", Message:" + e.getMessage());
            }
            LogUtils.printStackTrace(e);
        }
    }

    private static class SessionThreadFactory implements ThreadFactory {

        private final String threadName;

        SessionThreadFactory(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            // Produces names such as mtb-thread-42-load, where the thread id keeps threads of the
            // same pool apart in logs.
            thread.setName("mtb-thread-" + thread.getId() + "-" + threadName);
            thread.setUncaughtExceptionHandler(new SessionExceptionHandler());
            return thread;
        }
    }

}
