package com.renvozo.app.meitucamera;

/**
 * Calls runStopCheck on the captured callback when run.
 */
final class ControllerCallRunnable implements Runnable {
    private final ActivityCamera.CameraCallback controller;

    private ControllerCallRunnable(ActivityCamera.CameraCallback controller) {
        this.controller = controller;
    }

    public static Runnable create(ActivityCamera.CameraCallback controller) {
        return new ControllerCallRunnable(controller);
    }

    @Override
    public void run() {
        controller.runStopCheck();
    }
}
