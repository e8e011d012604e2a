/*
 * Subclasses put their work in doWork, which execute hands to the shared TaskExecutor; the work
 * reaches its screen through getHost.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import android.app.Activity;

import com.renvozo.library.uxkit.util.thread.TaskExecutor;

import java.lang.ref.WeakReference;

/**
 * Work for a screen run on the task executor; the screen is held weakly, so the work finds no
 * host once the screen is gone.
 */
abstract class SafeAsyncTask {
    protected static final int RESULT_OK = Activity.RESULT_OK;
    private final WeakReference<Activity> host;

    SafeAsyncTask(Activity host) {
        this.host = new WeakReference<>(host);
    }

    protected abstract void doWork();

    /**
     * Returns null once the screen has been collected, so doWork has to check before using it.
     */
    protected Activity getHost() {
        return host.get();
    }

    void execute() {
        TaskExecutor.getInstance().execute(this::doWork);
    }
}
