package com.renvozo.library.uxkit.util.thread;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * {@code ParallelTaskRunner} provides simplified interfaces to let you submit one or
 * more worker tasks to execute parallelly, and synchronously
 */
public class ParallelTaskRunner<T> {
    private final List<Task> tasks;
    private final List<Future<?>> futures;
    private final List<T> results;

    public ParallelTaskRunner() {
        tasks = new LinkedList<>();
        futures = new LinkedList<>();
        results = new LinkedList<>();
    }

    /**
     * @param task the sub-task instance to be added
     * @return this runner, to add more tasks
     */
    public ParallelTaskRunner addTask(@NonNull Task task) {
        tasks.add(task);

        return this;
    }

    /**
     * Submit and execute all tasks
     */
    @NonNull
    public List<T> runAll() {
        // The latch counts one per task. Task.call counts down in finally, so await returns even
        // when a task throws.
        CountDownLatch latch = new CountDownLatch(tasks.size());
        for (Task task : tasks) {
            // Every latch must be set before any submit; a task with no latch would fail in call.
            task.setLatch(latch);
        }

        for (Task task : tasks) {
            Future future = TaskExecutor.getExecutor().submit(task);
            futures.add(future);
        }

        try {
            latch.await();

            for (Future future : futures) {
                try {
                    // Results come back in the order the tasks were added. A task that failed adds
                    // null in its place, so indexes stay aligned with the tasks.
                    results.add((T) future.get());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    results.add(null);
                }
            }
        } catch (InterruptedException e) {
            // On interrupt the results gathered so far are returned, which may be empty or
            // partial.
            e.printStackTrace();
        }

        // The runner's lists are never cleared, so calling runAll twice resubmits the tasks and
        // appends to the earlier results.
        return results;
    }

    public static abstract class Task<Result, Argument> implements Callable<Result> {

        public Task(@Nullable Argument argument) {
            this.argument = argument;
        }

        private CountDownLatch latch;

        private Argument argument;

        private void setLatch(@NonNull CountDownLatch latch) {
            this.latch = latch;
        }

        public abstract Result process(@NonNull Argument argument);

        @Override
        public Result call() throws Exception {
            // count down even if processing fails, so runAll() does not wait forever
            try {
                return process(argument);
            } finally {
                latch.countDown();
            }
        }
    }
}
