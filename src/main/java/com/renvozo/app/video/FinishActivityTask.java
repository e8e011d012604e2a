/*
 * Runnable that calls dismissLoading on the captured activity when run, letting that call be
 * posted or scheduled instead of made directly.
 */
package com.renvozo.app.video;

final class FinishActivityTask implements Runnable {
    private final VideoConfirmActivity activity;

    private FinishActivityTask(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(VideoConfirmActivity activity) {
        return new FinishActivityTask(activity);
    }

    @Override
    public void run() {
        this.activity.dismissLoading();
    }
}
