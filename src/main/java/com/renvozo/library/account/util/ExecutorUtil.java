/*
 * Supplies one process-wide thread pool for background work, created lazily through a holder class
 * the first time getExecutor or execute4 runs. Its threads are named with a running counter and
 * run at background priority. Idle threads, core ones included, end after 30 seconds.
 */
package com.renvozo.library.account.util;

import android.support.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorUtil {
    private static final class ExecutorHolder {
        private static final int cpuCount = Runtime.getRuntime().availableProcessors();
        /**
         * Core size is cpuCount - 1 clamped to 2..4, so 8 cpus give 4 and 2 cpus give 2. With an
         * unbounded queue, ThreadPoolExecutor queues tasks once the core threads are busy instead
         * of growing toward maximumPoolSize.
         */
        private static final int corePoolSize = Math.max(2, Math.min(4, cpuCount - 1));
        private static final int maximumPoolSize = 2 * cpuCount + 1;
        private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        private static final ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, "MTAccount-ExecutorUtil #" + this.threadCounter.getAndIncrement()) {
                    @Override
                    public void run() {
                        // 10 equals Process.THREAD_PRIORITY_BACKGROUND; setting it inside run
                        // applies it to the pool thread itself.
                        android.os.Process.setThreadPriority(10);
                        super.run();
                    }
                };
            }
        };

        private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                30L,
                TimeUnit.SECONDS,
                workQueue,
                threadFactory
        );

        static {
            executor.allowCoreThreadTimeOut(true);
        }
    }

    public static Executor getExecutor() {
        return ExecutorUtil.ExecutorHolder.executor;
    }

    public static void execute4(Runnable runnable) {
        getExecutor().execute(runnable);
    }
}
