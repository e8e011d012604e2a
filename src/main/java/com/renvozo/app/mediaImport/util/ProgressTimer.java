/*
 * Simulates playback progress over a time range by stepping a position every 10 ms on one
 * scheduled thread and reporting the covered fraction to listeners. start resets the position and
 * schedules the ticking task. pause cancels the task and saves the position, and resume restores
 * it and reschedules. The task cancels itself and calls onFinished once the end is reached.
 * Listener callbacks run on the executor's thread, and after release schedule does nothing.
 */
package com.renvozo.app.mediaImport.util;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 播放的进度回调
 */
public class ProgressTimer {

    /**
     * Tick period in milliseconds and also the step added to position on each tick.
     */
    private long interval = 10;
    private ScheduledFuture<?> scheduledTask;
    private ArrayList<ProgressListener> listeners;
    private ScheduledExecutorService executor;

    private ProgressTask ticker;
    private long startTime = 0;
    private long endTime = 0;
    private long position = startTime;
    private long resumePosition = startTime;

    public ProgressTimer() {
        listeners = new ArrayList<ProgressListener>();
        executor = Executors.newSingleThreadScheduledExecutor();
        ticker = new ProgressTask();
    }

    public void cancel() {
        if (scheduledTask != null) {
            // Passing true interrupts a tick that is already running.
            scheduledTask.cancel(true);
        }
    }

    public void start(long start, long end) {
        this.startTime = start;
        this.endTime = end;
        position = startTime;
        cancel();
        // Cancel comes first, so there is only ever one running task; each start restarts the
        // ticks from the new start position. A released timer (executor shut down) stays still.
        schedule();
    }

    private void schedule() {
        if (!executor.isShutdown()) {
            scheduledTask = executor.scheduleAtFixedRate(ticker, 0, interval, TimeUnit.MILLISECONDS);
        }
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void release() {
        cancel();
        executor.shutdown();
        listeners.clear();
        listeners = null;
    }

    private class ProgressTask implements Runnable {

        @Override
        public void run() {
            // Finishes once the next step would reach or pass endTime. Example: a range of 0 to
            // 15000 advances 10, 20, up to 14990 over 1499 ticks, and the next tick finishes.
            // Because this check runs first, a span of 10 ms or less finishes immediately, so the
            // division below never sees a zero span.
            if (position + interval >= endTime) {
                scheduledTask.cancel(true);
                // 播放结束
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onProgress(1.f);
                    listeners.get(i).onFinished();
                }
            } else {
                position += interval;
                for (int i = 0; i < listeners.size(); i++) {
                    // Fraction of the range covered; for example, position 7500 in a range of 0 to
                    // 15000 gives 0.5.
                    listeners.get(i).onProgress((position - startTime) / (float) (endTime - startTime));
                }
            }
        }
    }

    public void pause() {
        cancel();
        resumePosition = position;
    }

    public void resume() {
        cancel();
        // Keeps the same start and end and continues from the position saved by pause.
        position = resumePosition;
        schedule();
    }

    public interface ProgressListener {
        /**
         * @param progress [0,1]
         */
        public void onProgress(float progress);

        public void onFinished();
    }
}
