/*
 * Carries a show/hide flag to ActivityFrame.showProgressWithMessage with no message;
 * setLoadingVisible runs it on the UI thread.
 */
package com.renvozo.meitupic.modularembellish.frame;

final class ShowStateRunnable implements Runnable {
    private final ActivityFrame frame;
    private final boolean flag;

    private ShowStateRunnable(ActivityFrame frame, boolean flag) {
        this.frame = frame;
        this.flag = flag;
    }

    public static Runnable create(ActivityFrame frame, boolean flag) {
        return new ShowStateRunnable(frame, flag);
    }

    @Override
    public void run() {
        frame.showProgressWithMessage(flag, null);
    }
}
