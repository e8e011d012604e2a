/*
 * Defers VideoConfirmActivity.e: create stores the activity and run hands it to e, so the call can
 * run from a posted queue.
 */
package com.renvozo.app.video;

final class SaveActivityTask implements Runnable {
    private final VideoConfirmActivity activity;

    private SaveActivityTask(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoConfirmActivity activity) {
        return new SaveActivityTask(activity);
    }

    @Override
    public void run() {
        VideoConfirmActivity.e(this.activity);
    }
}
