/*
 * Names threads with a counter starting at 1, so the first thread is mtb-thread-pool-1.
 * AtomicInteger keeps concurrent calls from getting the same number. Every thread gets the
 * priority passed in, and setPriority rejects a value outside the Thread priority range.
 */
package com.renvozo.business.ads.core.asyn;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广告线程池的线程：按给定优先级创建，名称带序号。
 */
final class PoolThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();
    private final int priority;

    PoolThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "mtb-thread-pool-" + count.incrementAndGet());
        thread.setPriority(priority);
        return thread;
    }
}
