package com.renvozo.app.meitucamera;

/**
 * Calls cancelPendingChecks on the captured callback when run.
 */
final class PreviewDismissRunnable implements Runnable {
    private final ActivityCamera$3 controller;

    private PreviewDismissRunnable(ActivityCamera$3 controller) {
        this.controller = controller;
    }

    public static Runnable create(ActivityCamera$3 controller) {
        return new PreviewDismissRunnable(controller);
    }

    @Override
    public void run() {
        ActivityCamera$3.resetPreviewState(controller);
    }
}
