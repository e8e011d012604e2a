/*
 * Runs the cloud beautify tasks on one shared pool of background threads.
 */
package com.renvozo.library.cloudbeautify.log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the cloud beautify tasks off the calling thread.
 */
public class TaskExecutor {

    /**
     * A cached pool starts a thread whenever no idle one is free and reuses idle ones, so there is
     * no limit on how many tasks run at once.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
