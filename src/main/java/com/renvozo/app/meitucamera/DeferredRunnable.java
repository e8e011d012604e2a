/*
 * Runnable bound to one CameraSettings owner; running it calls CameraSettings.refreshZoomUi with
 * that owner, and create is its only way in.
 */
package com.renvozo.app.meitucamera;

final class DeferredRunnable implements Runnable {
    private final CameraSettings owner;

    private DeferredRunnable(CameraSettings owner) {
        this.owner = owner;
    }

    public static Runnable create(CameraSettings owner) {
        return new DeferredRunnable(owner);
    }

    @Override
    public void run() {
        CameraSettings.refreshZoomUi(this.owner);
    }
}
