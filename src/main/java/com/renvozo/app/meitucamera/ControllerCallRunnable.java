/*
 * Wraps a CaptureButtonListener so that its onVideoStop call can be handed to anything that
 * accepts a Runnable and run later.
 */
package com.renvozo.app.meitucamera;

/**
 * Calls onVideoStop on the capture button listener when run.
 */
final class ControllerCallRunnable implements Runnable {
    private final CaptureButtonListener listener;

    private ControllerCallRunnable(CaptureButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Use this factory, because the constructor is private.
     */
    public static Runnable create(CaptureButtonListener listener) {
        return new ControllerCallRunnable(listener);
    }

    @Override
    public void run() {
        listener.onVideoStop();
    }
}
