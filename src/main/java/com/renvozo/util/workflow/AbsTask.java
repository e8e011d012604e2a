/*
 * Base of one step run by TaskRunner: the runner attaches itself and the activity, then calls
 * onStart. The task reports its end through taskFinished or taskInterrupted, which hand off to the
 * runner; onStop and onActivityResult are optional hooks the runner calls.
 */
package com.renvozo.util.workflow;

import android.app.Activity;
import android.content.Intent;

/**
 * One step of a {@link TaskRunner}: it starts in {@link #onStart()} and ends by calling
 * {@link #taskFinished()} or {@link #taskInterrupted(int)}, from any thread.
 */
public abstract class AbsTask {

    private TaskRunner runner;
    private Activity activity;

    /**
     * Called by TaskRunner just before onStart; until then getActivity returns null and the two
     * report methods do nothing.
     */
    void attach(TaskRunner runner, Activity activity) {
        this.runner = runner;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract void onStart();

    /**
     * The task is stopped before it ended, for example when its runner is released.
     */
    public void onStop(boolean hasActivityStopped) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void taskFinished() {
        // Without a runner the report is dropped; with one it is posted to the main thread, so the
        // next task does not start inside this call.
        if (runner != null) {
            runner.onFinished(this);
        }
    }

    protected void taskInterrupted(int errorCode) {
        if (runner != null) {
            runner.onInterrupted(this, errorCode);
        }
    }
}
