/*
 * Captures a CameraSettings owner and a ValueEvent so handling can be deferred: run passes both,
 * unchanged, to CameraSettings.handleEvent on whatever thread runs it.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.event.ValueEvent;

final class EventHandlerRunnable implements Runnable {
    private final CameraSettings owner;
    private final ValueEvent event;

    private EventHandlerRunnable(CameraSettings owner, ValueEvent event) {
        this.owner = owner;
        this.event = event;
    }

    public static Runnable create(CameraSettings owner, ValueEvent event) {
        return new EventHandlerRunnable(owner, event);
    }

    @Override
    public void run() {
        CameraSettings.handleEvent(this.owner, this.event);
    }
}
