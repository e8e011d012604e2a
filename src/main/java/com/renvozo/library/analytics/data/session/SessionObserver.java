/*
 * Callbacks that SessionSubject sends: a session start with its entity, a session stop, and the
 * three app-level events that follow an immediate stop.
 */
package com.renvozo.library.analytics.data.session;

import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.renvozo.library.analytics.entity.SessionEntity;

public interface SessionObserver {

    @WorkerThread
    void onSessionStarted(SessionEntity entity);

    @WorkerThread
    void onSessionStopped();

    @MainThread
    void onAppPaused();

    @MainThread
    void onAppStopped();

    @MainThread
    void onAppDestroyed();
}
