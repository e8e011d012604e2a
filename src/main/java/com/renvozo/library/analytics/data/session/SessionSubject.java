/*
 * Fans out session and app events to registered SessionObservers. Every notify method follows the
 * same pattern: under the subject's lock it checks the dirty flag, clears it and copies the
 * observer list, then calls each observer outside the lock. A caller must call markDirty first, or
 * the event is dropped without any log. Each notify consumes the flag, so one markDirty lets
 * exactly one event of any kind through.
 */
package com.renvozo.library.analytics.data.session;

import com.renvozo.library.analytics.entity.SessionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * To interaction with other collector.
 * All events are called in subject's thread, but the thread of observers is uncertain.
 */
public abstract class SessionSubject {

    /**
     * Changed and copied only under the subject's lock.
     */
    List<SessionObserver> observers = new ArrayList<SessionObserver>();

    /**
     * Set by markDirty and reset by the first notify method that reads it.
     */
    boolean dirty = false;

    public void notifySessionStarted(SessionEntity entity) {
        SessionObserver[] observers = null;
        // Copying under the lock lets a callback add observers without disturbing the array being
        // walked, and no observer runs while the lock is held.
        synchronized (this) {
            if (isDirty()) {
                clearDirty();
                observers = new SessionObserver[this.observers.size()];
                this.observers.toArray(observers);
            }
        }

        if (observers != null) {
            for (SessionObserver session : observers) {
                session.onSessionStarted(entity);
            }
        }
    }

    public void notifySessionStopped() {
        SessionObserver[] observers = null;
        synchronized (this) {
            if (isDirty()) {
                clearDirty();
                observers = new SessionObserver[this.observers.size()];
                this.observers.toArray(observers);
            }
        }

        if (observers != null) {
            for (SessionObserver session : observers) {
                session.onSessionStopped();
            }
        }
    }

    public void notifyAppPaused() {
        SessionObserver[] observers = null;
        synchronized (this) {
            if (isDirty()) {
                clearDirty();
                observers = new SessionObserver[this.observers.size()];
                this.observers.toArray(observers);
            }
        }

        if (observers != null) {
            for (SessionObserver session : observers) {
                session.onAppPaused();
            }
        }
    }

    public void notifyAppStopped() {
        SessionObserver[] observers = null;
        synchronized (this) {
            if (isDirty()) {
                clearDirty();
                observers = new SessionObserver[this.observers.size()];
                this.observers.toArray(observers);
            }
        }

        if (observers != null) {
            for (SessionObserver session : observers) {
                session.onAppStopped();
            }
        }
    }

    public void notifyAppDestroyed() {
        SessionObserver[] observers = null;
        synchronized (this) {
            if (isDirty()) {
                clearDirty();
                observers = new SessionObserver[this.observers.size()];
                this.observers.toArray(observers);
            }
        }

        if (observers != null) {
            for (SessionObserver session : observers) {
                session.onAppDestroyed();
            }
        }
    }

    public void addObserver(SessionObserver observer) {
        // Null throws an exception, and an observer already present by equals is ignored, so each
        // registered observer is called once per event.
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }

        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    /**
     * Opens the gate for the next notify call of any kind, not just for one event type.
     */
    protected void markDirty() {
        dirty = true;
    }

    protected void clearDirty() {
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }
}
