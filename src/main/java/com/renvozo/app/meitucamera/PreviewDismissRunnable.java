package com.renvozo.app.meitucamera;

/**
 * Calls cancelPendingChecks on the captured callback when run.
 */
final class PreviewDismissRunnable implements Runnable {
    private final CaptureButtonListener controller;

    private PreviewDismissRunnable(CaptureButtonListener controller) {
        this.controller = controller;
    }

    public static Runnable create(CaptureButtonListener controller) {
        return new PreviewDismissRunnable(controller);
    }

    @Override
    public void run() {
        CaptureButtonListener.resetPreviewState(controller);
    }
}
