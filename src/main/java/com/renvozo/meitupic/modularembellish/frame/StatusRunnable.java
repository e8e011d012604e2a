/*
 * Carries a show/hide flag and an optional message to ActivityFrame.showProgressWithMessage;
 * showLoading runs it on the UI thread, and the message may be null.
 */
package com.renvozo.meitupic.modularembellish.frame;

final class StatusRunnable implements Runnable {
    private final ActivityFrame frame;
    private final boolean flag;
    private final String message;

    private StatusRunnable(ActivityFrame frame, boolean flag, String message) {
        this.frame = frame;
        this.flag = flag;
        this.message = message;
    }

    public static Runnable create(ActivityFrame frame, boolean flag, String message) {
        return new StatusRunnable(frame, flag, message);
    }

    @Override
    public void run() {
        frame.showProgressWithMessage(flag, message);
    }
}
