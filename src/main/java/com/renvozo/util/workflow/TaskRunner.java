/*
 * Runs an array of AbsTask steps one at a time. start calls the first task's onStart on the
 * calling thread; a task's taskFinished or taskInterrupted is posted to the main thread, where the
 * listener is told and, if allowed, the next task starts there. The index current is the only run
 * state: -1 before start, tasks.length once the run has ended or been released. Late or repeated
 * reports are dropped by isCurrent.
 */
package com.renvozo.util.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks one after another and reports each result to its listener on the main thread.
 */
public class TaskRunner {

    public interface TaskListener {
        void onTaskError(AbsTask task, int errorCode);

        void onTaskComplete(AbsTask task, boolean isSuccess);

        void onTaskCancel(AbsTask task, int errorCode);
    }

    /**
     * Every report is handled on the main looper, so the listener, the index update and the next
     * onStart all run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final TaskListener listener;
    private final boolean stopOnError;
    private final AbsTask[] tasks;
    /**
     * -1 means not started; tasks.length means the run is over and nothing is current.
     */
    private int current = -1;

    /**
     * @param stopOnError when true, an interrupted task ends the run; otherwise the next task starts
     */
    public TaskRunner(Activity activity, TaskListener listener, boolean stopOnError, AbsTask... tasks) {
        this.activity = activity;
        this.listener = listener;
        this.stopOnError = stopOnError;
        this.tasks = tasks;
    }

    public void start() {
        // Resetting lets start() run the whole array again from the first task.
        current = -1;
        startNext();
    }

    private void startNext() {
        // Increments even past the end, so after the last task current equals tasks.length and
        // later reports are ignored. No separate all-done callback is made.
        current++;
        if (current < tasks.length) {
            AbsTask task = tasks[current];
            task.attach(this, activity);
            task.onStart();
        }
    }

    private boolean isCurrent(AbsTask task) {
        return current >= 0 && current < tasks.length && tasks[current] == task;
    }

    void onFinished(final AbsTask task) {
        // Example with tasks A and B: if A reports twice, the first post completes A and starts B,
        // and the second post finds B current and is ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(task)) {
                    listener.onTaskComplete(task, true);
                    startNext();
                }
            }
        });
    }

    void onInterrupted(final AbsTask task, final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(task)) {
                    listener.onTaskError(task, errorCode);
                    if (stopOnError) {
                        // Jumping to the end stops the run, and the remaining tasks never start.
                        current = tasks.length;
                    } else {
                        startNext();
                    }
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the running task receives activity results.
        if (current >= 0 && current < tasks.length) {
            tasks[current].onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stops the running task, if any, and reports it as cancelled.
     */
    public void release() {
        if (current >= 0 && current < tasks.length) {
            AbsTask task = tasks[current];
            // Ending the run before onStop means any report the task makes while stopping fails
            // isCurrent and is ignored. The task's stop is reported as cancelled with code 0; when
            // nothing is running, nothing is reported.
            current = tasks.length;
            task.onStop(false);
            listener.onTaskCancel(task, 0);
        }
    }
}
