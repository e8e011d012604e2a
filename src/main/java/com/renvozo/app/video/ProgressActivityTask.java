/*
 * Captures an activity and an int progress value, and on run forwards both to the two-argument
 * VideoConfirmActivity.c; the value is passed through unchecked.
 */
package com.renvozo.app.video;

final class ProgressActivityTask implements Runnable {
    private final VideoConfirmActivity activity;
    private final int progress;

    private ProgressActivityTask(VideoConfirmActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    public static Runnable create(VideoConfirmActivity activity, int progress) {
        return new ProgressActivityTask(activity, progress);
    }

    @Override
    public void run() {
        VideoConfirmActivity.c(this.activity, this.progress);
    }
}
