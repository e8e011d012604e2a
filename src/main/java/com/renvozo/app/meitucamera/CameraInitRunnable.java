/*
 * Wraps a camera activity so that ActivityCamera.initCamera can be posted as a Runnable and run
 * later with the captured instance.
 */
package com.renvozo.app.meitucamera;

final class CameraInitRunnable implements Runnable {
    private final ActivityCamera camera;

    private CameraInitRunnable(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraInitRunnable(camera);
    }

    @Override
    public void run() {
        ActivityCamera.initCamera(camera);
    }
}
