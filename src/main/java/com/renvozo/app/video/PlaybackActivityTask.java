/*
 * Runnable holding one activity; run passes it to the one-argument VideoConfirmActivity.c, not the
 * (activity, int) overload used by ProgressActivityTask.
 */
package com.renvozo.app.video;

final class PlaybackActivityTask implements Runnable {
    private final VideoConfirmActivity activity;

    private PlaybackActivityTask(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoConfirmActivity activity) {
        return new PlaybackActivityTask(activity);
    }

    @Override
    public void run() {
        VideoConfirmActivity.c(this.activity);
    }
}
