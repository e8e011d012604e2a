/*
 * Defers VideoConfirmActivity.a for one activity: create captures the activity and run passes it
 * as the only argument, so the call can be posted and made later.
 */
package com.renvozo.app.video;

final class ConfirmStateTask implements Runnable {
    private final VideoConfirmActivity activity;

    private ConfirmStateTask(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoConfirmActivity activity) {
        return new ConfirmStateTask(activity);
    }

    @Override
    public void run() {
        VideoConfirmActivity.a(this.activity);
    }
}
