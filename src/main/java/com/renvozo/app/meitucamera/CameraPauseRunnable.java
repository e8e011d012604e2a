/*
 * Wraps a camera activity so that ActivityCamera.updateCameraState can run later; the resume and
 * stop runnables call this same method.
 */
package com.renvozo.app.meitucamera;

final class CameraPauseRunnable implements Runnable {
    private final ActivityCamera camera;

    private CameraPauseRunnable(ActivityCamera camera) {
        this.camera = camera;
    }

    public static Runnable create(ActivityCamera camera) {
        return new CameraPauseRunnable(camera);
    }

    @Override
    public void run() {
        ActivityCamera.updateCameraState(camera);
    }
}
