/*
 * Makes NamedThreads named from TaskExecutor's prefix plus a running count, e.g. io-Thread-0, then
 * io-Thread-1.
 */
package com.renvozo.library.uxkit.util.thread;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

class NamedThreadFactory implements ThreadFactory {
    private static volatile int threadCount = 0;

    @Override
    public Thread newThread(@NonNull Runnable r) {
        // The count is read before it is incremented, so the first thread gets suffix 0.
        final NamedThread t = new NamedThread(r,  TaskExecutor.getThreadNamePrefix() + "-Thread-" + threadCount);
        threadCount++;
        return t;
    }
}
