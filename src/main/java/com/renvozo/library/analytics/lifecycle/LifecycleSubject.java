/*
 * Keeps a list of LifecycleObserver instances and a pending flag, and fans one lifecycle event out
 * to every observer. Each dispatch method consumes the flag: it notifies only if markPending was
 * called first, then clears it so a repeated dispatch without a new mark does nothing. Observers
 * are copied to an array under the monitor and called outside it, so a callback may add observers
 * without deadlock or disturbing the loop. An observer added during a dispatch is first notified
 * on the next one.
 */
package com.renvozo.library.analytics.lifecycle;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class LifecycleSubject {

    /**
     * Insertion order is the notification order, and addObserver keeps duplicates out.
     */
    List<LifecycleObserver> observers = new ArrayList<LifecycleObserver>();

    /**
     * Set by markPending and consumed by the next dispatch call, whichever event that is.
     */
    boolean pending = false;

    /**
     * Add a new observer to the list. If the observer has already been
     * added to the list, nothing happens.
     *
     */

    public void addObserver(LifecycleObserver observer) {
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
     * Inform all the observers after this subject has been changed. This method
     * invokes the {@code #onStart()} method of each registered observer.
     *
     * @see LifecycleObserver#onStart()
     */
    public void dispatchStart() {
        LifecycleObserver[] objects = null;
        synchronized (this) {
            // If the flag is not set the snapshot stays null and no observer is called.
            if (isPending()) {
                clearPending();
                // Make a local copy so we synchronize as little as possible.
                objects = new LifecycleObserver[observers.size()];
                observers.toArray(objects);
            }
        }
        if (objects != null) {
            for (LifecycleObserver observer : objects) {
                // Callbacks run outside the monitor, and an exception from one observer stops the
                // remaining observers from being notified of this event.
                observer.onStart();
            }
        }
    }

    /**
     * Inform all the observers after this subject has been changed. This method
     * invokes the {@code #onPause()} method of each registered observer.
     *
     * @see LifecycleObserver#onPause()
     */
    public void dispatchPause() {
        LifecycleObserver[] objects = null;
        synchronized (this) {
            if (isPending()) {
                clearPending();
                // Make a local copy so we synchronize as little as possible.
                objects = new LifecycleObserver[observers.size()];
                observers.toArray(objects);
            }
        }
        if (objects != null) {
            for (LifecycleObserver observer : objects) {
                observer.onPause();
            }
        }
    }

    /**
     * Inform all the observers after this subject has been changed. This method
     * invokes the {@code #onCreate()} method of each registered observer.
     *
     * @see LifecycleObserver#onCreate()
     */
    public void dispatchCreate() {
        LifecycleObserver[] objects = null;
        synchronized (this) {
            if (isPending()) {
                clearPending();
                // Make a local copy so we synchronize as little as possible.
                objects = new LifecycleObserver[observers.size()];
                observers.toArray(objects);
            }
        }
        if (objects != null) {
            for (LifecycleObserver observer : objects) {
                observer.onCreate();
            }
        }
    }

    /**
     * Inform all the observers after this subject has been changed. This method
     * invokes the {@code #onResume()} method of each registered observer.
     *
     * @see LifecycleObserver#onResume()
     */
    public void dispatchResume() {
        LifecycleObserver[] objects = null;
        synchronized (this) {
            if (isPending()) {
                clearPending();
                // Make a local copy so we synchronize as little as possible.
                objects = new LifecycleObserver[observers.size()];
                observers.toArray(objects);
            }
        }
        if (objects != null) {
            for (LifecycleObserver observer : objects) {
                observer.onResume();
            }
        }
    }

    /**
     * Unlike the other dispatch methods it forwards an argument: the given intent, possibly null,
     * goes to each observer.
     */
    public void dispatchIntent(Intent intent) {
        LifecycleObserver[] objects = null;
        synchronized (this) {
            if (isPending()) {
                clearPending();
                // Make a local copy so we synchronize as little as possible.
                objects = new LifecycleObserver[observers.size()];
                observers.toArray(objects);
            }
        }
        if (objects != null) {
            for (LifecycleObserver observer : objects) {
                observer.onIntent(intent);
            }
        }
    }

    /**
     * Inform all the observers after this subject has been changed. This method
     * invokes the {@code #onStop()} method of each registered observer.
     *
     * @see LifecycleObserver#onStop()
     */
    public void dispatchStop() {
        LifecycleObserver[] objects = null;
        synchronized (this) {
            if (isPending()) {
                clearPending();
                // Make a local copy so we synchronize as little as possible.
                objects = new LifecycleObserver[observers.size()];
                observers.toArray(objects);
            }
        }
        if (objects != null) {
            for (LifecycleObserver observer : objects) {
                observer.onStop();
            }

        }
    }

    /**
     * Inform all the observers after this subject has been changed. This method
     * invokes the {@code #onDestroy()} method of each registered observer.
     *
     * @see LifecycleObserver#onDestroy()
     */
    public void dispatchDestroy() {
        LifecycleObserver[] objects = null;
        synchronized (this) {
            if (isPending()) {
                clearPending();
                // Make a local copy so we synchronize as little as possible.
                objects = new LifecycleObserver[observers.size()];
                observers.toArray(objects);
            }
        }
        if (objects != null) {
            for (LifecycleObserver observer : objects) {
                observer.onDestroy();
            }
        }
    }

    /**
     * check if subject has been changed since last dispatch by observer
     */
    public boolean isPending() {
        return pending;
    }

    /**
     * reset state of subject to not been chagned since last dispath by observer
     */
    protected void clearPending() {
        pending = false;
    }

    /**
     * indicate subject was changed ,ready to dispatch to observers
     */
    protected void markPending() {
        // Must precede each dispatch call, since one mark allows exactly one dispatch of any kind.
        pending = true;
    }
}
