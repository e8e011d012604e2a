/*
 * Delivers tagged action events to registered listeners through one shared dispatcher. Listeners
 * are added or removed under the instance lock, and fireUpdate holds the same lock while calling
 * onAction on each listener in registration order. Registration changes from other threads
 * therefore wait until a dispatch finishes.
 */
package com.renvozo.business.ads.core.utils.observer;

import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionDispatcher<Listener extends ActionListener<Param>, Param> {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Copy-on-write iteration walks a snapshot, so a listener that adds or removes listeners
     * during onAction does not disturb the running loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ActionDispatcher() {
    }

    public static ActionDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        /**
         * The holder class defers creating the single instance until getInstance first loads it.
         */
        private static ActionDispatcher instance = new ActionDispatcher();
    }

    public final void addListener(Listener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            // Duplicates are not filtered, so a listener added twice receives each event twice.
            listeners.add(listener);
        }
    }

    public final void fireUpdate(String tag, Param... ad) {
        // This emptiness check runs without the lock, so a listener added at the same moment may
        // miss this event.
        if (listeners.isEmpty()) {
            if (DEBUG) {
                LogUtils.d("Observer", "fireUpdate mListeners.isEmpty()");
            }
            return;
        }
        synchronized (this) {
            if (DEBUG) {
                LogUtils.d("Observer", "fireUpdate mListeners.size() " + listeners.size());
            }
            for (ActionListener listener : listeners) {
                if (listener != null) {
                    listener.onAction(tag, ad);
                }
            }
        }
    }

    public final void removeListener(Listener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            // Only one occurrence is removed, so a listener added twice stays registered once.
            listeners.remove(listener);
        }
    }
}
