/*
 * Keeps one process-wide set of camera listeners and passes each camera event to all of them.
 * Callers reach the shared bus through getInstance, then register and unregister with addListener
 * and removeListener. All three listener operations lock on the bus, so an add or remove waits for
 * a dispatch in progress to finish.
 */
package com.renvozo.app.meitucamera.event;

import com.renvozo.app.meitucamera.controller.CameraEventListener;

import java.util.HashSet;
import java.util.Set;

public class CameraEventBus {

    private static final String TAG = CameraEventBus.class.getSimpleName();

    private static CameraEventBus instance = null;

    /**
     * A set, so registering the same listener twice keeps one entry and that listener gets each
     * event once.
     */
    private Set<CameraEventListener> listeners = new HashSet<>();

    private CameraEventBus() {
    }

    /**
     * Creates the bus on first use, checking again under the class lock so that concurrent first
     * calls build only one instance.
     */
    public static CameraEventBus getInstance() {
        if (instance == null) {
            synchronized (CameraEventBus.class) {
                if (instance == null) {
                    instance = new CameraEventBus();
                }
            }
        }
        return instance;
    }

    public void addListener(CameraEventListener listener) {
        synchronized (this) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Listeners run in the set's unspecified order, and each runs while the bus lock is held; null
     * listeners are skipped.
     */
    public void dispatchEvent(CameraEvent event) {
        synchronized (this) {
            for (CameraEventListener listener : listeners) {
                if (listener != null) {
                    listener.onCameraEvent(event);
                }
            }
        }
    }

    public void removeListener(CameraEventListener listener) {
        synchronized (this) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

}
