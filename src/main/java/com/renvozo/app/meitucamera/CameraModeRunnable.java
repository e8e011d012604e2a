/*
 * Wraps a camera activity so that ActivityCamera.applyCameraMode can be queued as a Runnable and
 * applied later with the captured instance.
 */
package com.renvozo.app.meitucamera;

final class CameraModeRunnable implements Runnable {
    private final ActivityCamera camera;

    private CameraModeRunnable(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraModeRunnable(camera);
    }

    @Override
    public void run() {
        ActivityCamera.applyCameraMode(camera);
    }
}
