/*
 * Base for observers that track the current session and also receive lifecycle callbacks, which do
 * nothing here. onSessionStarted stores the session and then calls onSessionChanged; session stop
 * and app pause, stop and destroy each call onSessionEnding and then clear the session.
 */
package com.renvozo.library.analytics.data.observer;

import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.session.SessionObserver;
import com.renvozo.library.analytics.entity.SessionEntity;
import com.renvozo.library.analytics.lifecycle.LifecycleObserver;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SessionObservable<Observer> extends Observable<Observer> implements LifecycleObserver, SessionObserver {
    protected final SdkConfig context;
    /**
     * Read by subclasses; null while no session is active.
     */
    protected volatile AtomicReference<SessionEntity> session = new AtomicReference<SessionEntity>(null);

    protected SessionObservable(SdkConfig context) {
        this.context = context;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onIntent(Intent intent) {

    }

    @Override
    @WorkerThread
    public void onSessionStarted(SessionEntity session) {
        this.session.set(session);
        onSessionChanged();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
    }

    /**
     * Empty hook that runs after the new session is stored, so overrides can read it.
     */
    protected void onSessionChanged(){

    }


    // Called before the current session is cleared.
    protected abstract void onSessionEnding();

    @Override
    @WorkerThread
    public void onSessionStopped() {
        // Subclasses still see the ending session here because it is cleared only after the hook
        // returns; the hook can run more than once per session, for example a pause followed by a
        // stop, and sees null the second time.
        onSessionEnding();
        this.session.set(null);
    }

    @Override
    @MainThread
    public void onAppPaused() {
        onSessionEnding();
        this.session.set(null);
    }

    @Override
    @MainThread
    public void onAppStopped() {
        onSessionEnding();
        this.session.set(null);
    }

    @Override
    @MainThread
    public void onAppDestroyed() {
        onSessionEnding();
        this.session.set(null);
    }
}
