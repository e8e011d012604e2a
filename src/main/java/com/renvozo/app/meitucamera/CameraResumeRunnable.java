/*
 * Wraps a camera activity so that ActivityCamera.updateCameraState can run later; the pause and
 * stop runnables call this same method.
 */
package com.renvozo.app.meitucamera;

final class CameraResumeRunnable implements Runnable {
    private final ActivityCamera camera;

    private CameraResumeRunnable(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraResumeRunnable(camera);
    }

    @Override
    public void run() {
        ActivityCamera.updateCameraState(camera);
    }
}
