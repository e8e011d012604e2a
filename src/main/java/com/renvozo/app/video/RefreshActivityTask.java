/*
 * Runnable that passes its captured activity to the one-argument VideoConfirmActivity.d;
 * ModeActivityTask and PathsTask call other overloads of d.
 */
package com.renvozo.app.video;

final class RefreshActivityTask implements Runnable {
    private final VideoConfirmActivity activity;

    private RefreshActivityTask(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoConfirmActivity activity) {
        return new RefreshActivityTask(activity);
    }

    @Override
    public void run() {
        VideoConfirmActivity.d(this.activity);
    }
}
