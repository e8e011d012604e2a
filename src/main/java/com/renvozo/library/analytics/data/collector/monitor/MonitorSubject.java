/*
 * Observer base for monitoring events, following the java.util.Observable pattern. Both notify
 * methods share one changed flag: the caller sets it, a notify method clears it, copies the
 * listener list under the lock and calls each listener outside it.
 */
package com.renvozo.library.analytics.data.collector.monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MonitorSubject {

    /**
     * Guarded by this. addObserver keeps it free of duplicates.
     */
    List<MonitorListener> observers = new ArrayList<>();
    boolean changed = false;

    protected void clearChanged() {
        changed = false;
    }

    /**
     * Returns silently unless setChanged was called first, so each setChanged allows exactly one
     * notification of either kind.
     */
    public void notifyHttpEvent(int httpCode, String respCode, double elapseTime, int connect, int errorCode, boolean isStored) {

        MonitorListener[] monitorListeners = null;
        synchronized (this) {
            if (!hasChanged()) {
                return;
            }
            clearChanged();

            monitorListeners = new MonitorListener[observers.size()];
            observers.toArray(monitorListeners);
        }

        for (MonitorListener listener : monitorListeners) {
            listener.onHttpEvent(this, httpCode, respCode, elapseTime, connect, errorCode, isStored);
        }
    }

    /**
     * A null observer throws NullPointerException. One already present, judged by equals, is
     * ignored.
     */
    public void addObserver(MonitorListener o) {
        if (o == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(o)) {
                observers.add(o);
            }
        }
    }

    /**
     * The same gate as notifyHttpEvent; the copy lets listeners add observers without deadlock.
     */
    public void notifyEvent(String eventId, Map<String, String> params, boolean isStored) {

        MonitorListener[] monitorListeners = null;
        synchronized (this) {
            if (!hasChanged()) {
                return;
            }
            clearChanged();

            monitorListeners = new MonitorListener[observers.size()];
            observers.toArray(monitorListeners);
        }

        for (MonitorListener listener : monitorListeners) {
            listener.onEvent(this, eventId, params, isStored);
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    protected void setChanged() {
        changed = true;
    }
}
