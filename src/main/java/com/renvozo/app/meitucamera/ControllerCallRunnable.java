package com.renvozo.app.meitucamera;

/**
 * Calls runStopCheck on the captured callback when run.
 */
final class ControllerCallRunnable implements Runnable {
    private final CaptureButtonListener controller;

    private ControllerCallRunnable(CaptureButtonListener controller) {
        this.controller = controller;
    }

    public static Runnable create(CaptureButtonListener controller) {
        return new ControllerCallRunnable(controller);
    }

    @Override
    public void run() {
        controller.onVideoStop();
    }
}
