/*
 * Runs background tasks on one shared thread pool and tracks their futures in a map keyed by tag
 * plus the runnable's hash code. Execute recreates the pool if it is not alive, submits the
 * runnable and records its future. Cancel cancels and removes the futures whose key matches a tag,
 * and Shutdown stops the pool with shutdownNow. The pool and the map are static, so all constants
 * share them, while each constant's synchronized blocks lock on that constant itself.
 */
package com.renvozo.business.ads.core.asyn;

import android.text.TextUtils;

import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

enum PoolState {
    Execute {
        @Override
        public void process(PoolParameters parameters) {
            if (DEBUG) {
                LogUtils.i(TAG, "Execute process, parameters : " + parameters);
            }
            if (parameters != null) {
                if (DEBUG) {
                    LogUtils.i(TAG, "Execute process, parameters.getTag : " +
                            parameters.getTag());
                }
                if (!TextUtils.isEmpty(parameters.getTag()) &&
                        parameters.getRunnable() != null) {
                    // A pool stopped by Shutdown is replaced here, so later tasks still run after
                    // a shutdown.
                    if (!isPoolAlive(mThreadPool)) {
                        synchronized (this) {
                            mThreadPool = createThreadPool();
                        }
                    }
                    Runnable runnable = parameters.getRunnable();
                    Future future = mThreadPool.submit(runnable);
                    if (DEBUG) {
                        LogUtils.i(TAG, "Execute process, FUTURES : " +
                                FUTURES);
                    }
                    // Finished futures are purged before each insert, so the map holds mostly
                    // pending work. The key joins tag and hash code: tag "load" with hash 42 gives
                    // "load42". The same runnable submitted again under that tag replaces the
                    // earlier entry.
                    if (!FUTURES.containsValue(future)) {
                        synchronized (this) {
                            Iterator<Future> doneIterator = FUTURES.values().iterator();
                            while (doneIterator.hasNext()) {
                                if (doneIterator.next().isDone()) {
                                    doneIterator.remove();
                                }
                            }
                            FUTURES.put(parameters.getTag() + runnable.hashCode(), future);
                        }
                    }
                }
            }
        }
    },
    Cancel {
        @Override
        public void process(PoolParameters parameters) {
            if (DEBUG) {
                LogUtils.i(TAG, "Cancel process, parameters : " + parameters +
                        "\n" + "mThreadPool : " + mThreadPool);
            }
            if (isPoolAlive(mThreadPool)) {
                // parameters is read without a null check, so Cancel needs a non-null instance; an
                // empty tag cancels nothing.
                if (!TextUtils.isEmpty(parameters.getTag())) {
                    synchronized (this) {
                        cancelFutures(parameters, FUTURES.entrySet());
                    }
                }
            }
        }
    }, Shutdown {
        @Override
        public void process(PoolParameters parameters) {
            if (DEBUG) {
                LogUtils.i(TAG, "Shutdown process, parameters : " + parameters +
                        "\n" + "mThreadPool : " + mThreadPool);
            }
            if (isPoolAlive(mThreadPool)) {
                synchronized (this) {
                    // shutdownNow interrupts running tasks and drops queued ones; the next Execute
                    // builds a new pool.
                    mThreadPool.shutdownNow();
                }
            }
        }
    };
    private static final String TAG = "PoolState";
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Swapped for a new pool by Execute whenever it is found not alive.
     */
    static ThreadPoolExecutor mThreadPool;
    /**
     * Entries are removed by Cancel, and finished ones are purged on the next Execute.
     */
    static final Map<String, Future> FUTURES = new ConcurrentHashMap<>();

    static {
        mThreadPool = createThreadPool();
    }

    abstract void process(PoolParameters parameters);

    private static ThreadFactory newThreadFactory(int priority) {
        return new PoolThreadFactory(priority);
    }

    /**
     * Advances the iterator by exactly one entry per call, which is what lets the loop in
     * cancelFutures end. A matching future is cancelled with interruption, then removed through
     * the iterator so iteration continues over the remaining entries.
     */
    private static void cancelFuture(PoolParameters parameters, Iterator<Map.Entry<String, Future>> iterator) {
        if (parameters != null && iterator != null) {
            Map.Entry entry = iterator.next();
            if (StringUtils.startsWithPrefix(((String) entry.getKey()), parameters.getTag())) {
                Future future = (Future) entry.getValue();
                if (future != null) {
                    future.cancel(true);
                }
                iterator.remove();
            }
        }
    }

    private static void cancelFutures(PoolParameters parameters, Set<Map.Entry<String, Future>> set) {
        if (parameters != null && set != null && !set.isEmpty()) {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                cancelFuture(parameters, iterator);
            }
        }
    }

    private static boolean isPoolAlive(ThreadPoolExecutor mThreadPool) {
        return !(mThreadPool == null || mThreadPool.isShutdown() || mThreadPool.isTerminating() || mThreadPool.isTerminated());
    }

    /**
     * Uses four core threads and at most ten, keeps idle extras for one second and gives threads
     * priority 7. The LIFO deque has no set capacity, so offers succeed until Integer.MAX_VALUE
     * tasks wait and no thread beyond the four core ones starts. CallerRunsPolicy then handles
     * only tasks rejected after shutdown, and it discards those.
     */
    private static ThreadPoolExecutor createThreadPool() {
        return new ThreadPoolExecutor(
                4,
                10,
                1000,
                TimeUnit.MILLISECONDS,
                new LIFOLinkedBlockingDeque(),
                newThreadFactory(7),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

}
