/*
 * Deferred task bound to one CameraSettings owner; running it calls CameraSettings.handleAction
 * with that owner, so the call can be scheduled for later.
 */
package com.renvozo.app.meitucamera;

final class OwnerActionRunnable implements Runnable {
    private final CameraSettings owner;

    private OwnerActionRunnable(CameraSettings owner) {
        this.owner = owner;
    }

    public static Runnable create(CameraSettings owner) {
        return new OwnerActionRunnable(owner);
    }

    @Override
    public void run() {
        CameraSettings.handleAction(this.owner);
    }
}
