/*
 * Wraps a camera activity so that ActivityCamera.updateCameraState can run later; the pause and
 * resume runnables call this same method.
 */
package com.renvozo.app.meitucamera;

final class CameraStopRunnable implements Runnable {
    private final ActivityCamera camera;

    private CameraStopRunnable(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraStopRunnable(camera);
    }

    @Override
    public void run() {
        ActivityCamera.updateCameraState(camera);
    }
}
