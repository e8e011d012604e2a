package com.renvozo.app.meitucamera;

/**
 * Calls runStopCheck on the captured callback when run.
 */
final class ControllerCallRunnable implements Runnable {
    private final ActivityCamera$3 controller;

    private ControllerCallRunnable(ActivityCamera$3 controller) {
        this.controller = controller;
    }

    public static Runnable create(ActivityCamera$3 controller) {
        return new ControllerCallRunnable(controller);
    }

    @Override
    public void run() {
        controller.onVideoStop();
    }
}
