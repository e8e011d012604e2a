/*
 * Captures an activity and an int mode, and on run forwards both unchanged to
 * VideoConfirmActivity.d; the mode value is never checked here.
 */
package com.renvozo.app.video;

final class ModeActivityTask implements Runnable {
    private final VideoConfirmActivity activity;
    private final int mode;

    private ModeActivityTask(VideoConfirmActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public static Runnable create(VideoConfirmActivity activity, int mode) {
        return new ModeActivityTask(activity, mode);
    }

    @Override
    public void run() {
        VideoConfirmActivity.d(this.activity, this.mode);
    }
}
