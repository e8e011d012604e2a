/*
 * Keeps a list of PageObservers and a dirty flag that gates delivery. A notify call goes out only
 * when the flag is set, and it clears the flag, so each markDirty lets one notification through.
 */
package com.renvozo.library.analytics.data.page;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * To interaction with other collector.
 * All events are called in subject's thread, but the thread of observers is uncertain.
 */
public abstract class PageSubject {

    /**
     * Changed and copied only under the subject's lock, in addObserver and the notify methods.
     */
    List<PageObserver> observers = new ArrayList<PageObserver>();

    boolean dirty = false;

    public void notifyPageStarted(String pageId) {
        PageObserver[] observers = null;
        // The observers are copied under the lock and called outside it, so a callback may add
        // observers without changing the array being walked. If the flag is clear, nothing is
        // sent.
        synchronized (this) {
            if (isDirty()) {
                clearDirty();
                observers = new PageObserver[this.observers.size()];
                this.observers.toArray(observers);
            }
        }

        if (observers != null) {
            for (PageObserver page : observers) {
                page.onPageStarted(pageId);
            }
        }
    }

    public void notifyPageStopped(String pageId) {
        PageObserver[] observers = null;
        synchronized (this) {
            if (isDirty()) {
                clearDirty();
                observers = new PageObserver[this.observers.size()];
                this.observers.toArray(observers);
            }
        }

        if (observers != null) {
            for (PageObserver page : observers) {
                page.onPageStopped(pageId);
            }
        }
    }

    public void addObserver(PageObserver observer) {
        // Null is rejected with an exception, and an observer already in the list by equals is not
        // added twice.
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }

        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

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
