/*
 * Callback for events published by an EventNotifier, annotated to run on a worker thread.
 */
package com.renvozo.library.analytics.data.event;

import android.support.annotation.WorkerThread;

import java.util.Map;

public interface EventObserver {
    @WorkerThread
    void onEvent(EventNotifier notifier, String eventId, Map<String, String> params, boolean inserted);
}
