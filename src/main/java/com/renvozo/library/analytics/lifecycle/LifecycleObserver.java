/*
 * Callbacks invoked by LifecycleSubject's dispatch methods. The annotations record the thread each
 * one runs on, matching LifecycleDispatcher, which posts start, stop, pause and intent to
 * ThreadManager.
 */
package com.renvozo.library.analytics.lifecycle;

import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

public interface LifecycleObserver {
    @MainThread
    void onCreate();

    @WorkerThread
    void onStart();

    @MainThread
    void onResume();

    @WorkerThread
    void onPause();

    @WorkerThread
    void onStop();

    @MainThread
    void onDestroy();

    /**
     * Delivers the intent of the activity that was resumed first.
     *
     * @param intent
     */
    @WorkerThread
    void onIntent(Intent intent);
}
