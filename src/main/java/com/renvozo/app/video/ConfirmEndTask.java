/*
 * Defers a call to VideoConfirmActivity.ae: create stores the activity, and run later passes that
 * same activity to ae.
 */
package com.renvozo.app.video;

final class ConfirmEndTask implements Runnable {
    private final VideoConfirmActivity activity;

    private ConfirmEndTask(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoConfirmActivity activity) {
        return new ConfirmEndTask(activity);
    }

    @Override
    public void run() {
        VideoConfirmActivity.ae(this.activity);
    }
}
