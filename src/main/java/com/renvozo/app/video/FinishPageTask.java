/*
 * Runnable that calls finishPage on the captured activity when run, so the call can be queued and
 * made later.
 */
package com.renvozo.app.video;

final class FinishPageTask implements Runnable {
    private final VideoConfirmActivity activity;

    private FinishPageTask(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoConfirmActivity activity) {
        return new FinishPageTask(activity);
    }

    @Override
    public void run() {
        this.activity.finishPage();
    }
}
