/*
 * Runnable that passes its captured activity to the one-argument VideoConfirmActivity.b, distinct
 * from the (activity, int) overload used by IndexedActivityTask.
 */
package com.renvozo.app.video;

final class ReleaseActivityTask implements Runnable {
    private final VideoConfirmActivity activity;

    private ReleaseActivityTask(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoConfirmActivity activity) {
        return new ReleaseActivityTask(activity);
    }

    @Override
    public void run() {
        VideoConfirmActivity.b(this.activity);
    }
}
