package com.renvozo.app.meitucamera;

/**
 * Calls cancelPendingChecks on the captured callback when run.
 */
final class PreviewDismissRunnable implements Runnable {
    private final ActivityCamera.CameraCallback controller;

    private PreviewDismissRunnable(ActivityCamera.CameraCallback controller) {
        this.controller = controller;
    }

    public static Runnable create(ActivityCamera.CameraCallback controller) {
        return new PreviewDismissRunnable(controller);
    }

    @Override
    public void run() {
        controller.cancelPendingChecks();
    }
}
