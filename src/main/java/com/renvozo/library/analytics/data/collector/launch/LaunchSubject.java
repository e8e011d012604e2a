/*
 * Small observer base for launch events, following the java.util.Observable pattern. Subclasses
 * call setChanged and then a notify method, which proceeds only if the flag is set, clears it,
 * copies the listener list under the lock and calls each listener outside it.
 */
package com.renvozo.library.analytics.data.collector.launch;

import com.renvozo.library.analytics.entity.LaunchEntity2;

import java.util.ArrayList;
import java.util.List;

public abstract class LaunchSubject {

    /**
     * Guarded by this. addObserver keeps it free of duplicates.
     */
    List<LaunchListener> observers = new ArrayList<>();
    boolean changed = false;

    /**
     * The copy lets listeners run without holding the lock, so they can call addObserver without
     * blocking.
     */
    public void notifyLaunchStart(LaunchEntity2 launch) {
        LaunchListener[] launchListeners = null;
        synchronized (this) {
            if (!hasChanged()) {
                return;
            }
            clearChanged();

            launchListeners = new LaunchListener[observers.size()];
            observers.toArray(launchListeners);
        }

        for (LaunchListener listener : launchListeners) {
            listener.onLaunchStart(this, launch);
        }
    }

    /**
     * A null observer throws NullPointerException. One already present, judged by equals, is
     * ignored.
     */
    public void addObserver(LaunchListener o) {
        if (o == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(o)) {
                observers.add(o);
            }
        }
    }

    public void notifyLaunchStop(LaunchEntity2 launch) {
        LaunchListener[] launchListeners = null;
        synchronized (this) {
            if (!hasChanged()) {
                return;
            }
            clearChanged();

            launchListeners = new LaunchListener[observers.size()];
            observers.toArray(launchListeners);
        }

        for (LaunchListener listener : launchListeners) {
            listener.onLaunchStop(this, launch);
        }
    }

    protected void clearChanged() {
        changed = false;
    }

    public boolean hasChanged() {
        return changed;
    }

    protected void setChanged() {
        changed = true;
    }

}
