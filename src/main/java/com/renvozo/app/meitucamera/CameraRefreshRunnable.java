/*
 * Wraps a camera activity so that ActivityCamera.refreshCameraState can be queued as a Runnable
 * and run later with the captured instance.
 */
package com.renvozo.app.meitucamera;

final class CameraRefreshRunnable implements Runnable {
    private final ActivityCamera camera;

    private CameraRefreshRunnable(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraRefreshRunnable(camera);
    }

    @Override
    public void run() {
        ActivityCamera.refreshCameraState(camera);
    }
}
