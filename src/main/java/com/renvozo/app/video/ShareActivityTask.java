/*
 * Runnable that passes its captured activity to VideoConfirmActivity.ac; PathsTask posts one of
 * these after its concat call returns.
 */
package com.renvozo.app.video;

final class ShareActivityTask implements Runnable {
    private final VideoConfirmActivity activity;

    private ShareActivityTask(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoConfirmActivity activity) {
        return new ShareActivityTask(activity);
    }

    @Override
    public void run() {
        VideoConfirmActivity.ac(this.activity);
    }
}
