/*
 * One process-wide cached thread pool, reached either through the singleton as an Executor or
 * directly as the ExecutorService.
 */
package com.renvozo.library.uxkit.util.thread;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局后台任务线程池，线程由 {@link NamedThreadFactory} 命名。
 */
public class TaskExecutor implements Executor {

    private static final String THREAD_NAME_PREFIX = "TaskExecutor";

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A cached pool starts a new thread whenever none is idle, so the number of threads has no
     * cap.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory());

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Exposes the same pool, so shutting it down also makes execute on the singleton reject tasks.
     */
    public static ExecutorService getExecutor() {
        return INSTANCE.executor;
    }

    static String getThreadNamePrefix() {
        return THREAD_NAME_PREFIX;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        executor.execute(command);
    }
}
