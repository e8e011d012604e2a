/*
 * Wraps a camera activity so that ActivityCamera.bindCamera can be queued as a Runnable and run
 * later with the captured instance.
 */
package com.renvozo.app.meitucamera;

final class CameraBindRunnable implements Runnable {
    private final ActivityCamera camera;

    private CameraBindRunnable(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraBindRunnable(camera);
    }

    @Override
    public void run() {
        ActivityCamera.bindCamera(camera);
    }
}
