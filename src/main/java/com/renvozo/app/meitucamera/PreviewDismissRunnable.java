package com.renvozo.app.meitucamera;

/**
 * Closes the menus over the preview through the capture button listener when run.
 */
final class PreviewDismissRunnable implements Runnable {
    private final CaptureButtonListener listener;

    private PreviewDismissRunnable(CaptureButtonListener listener) {
        this.listener = listener;
    }

    public static Runnable create(CaptureButtonListener listener) {
        return new PreviewDismissRunnable(listener);
    }

    @Override
    public void run() {
        CaptureButtonListener.resetPreviewState(listener);
    }
}
