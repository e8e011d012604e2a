/*
 * Calls captureThumbnail(true, true, true) on what VideoConfirmActivity.R returns for the activity
 * held by the given ConfirmPlayerCallback.
 */
package com.renvozo.app.video;

final class FrameRenderTask implements Runnable {
    private final ConfirmPlayerCallback owner;

    private FrameRenderTask(ConfirmPlayerCallback owner) {
        this.owner = owner;
    }

    public static Runnable create(ConfirmPlayerCallback owner) {
        return new FrameRenderTask(owner);
    }

    @Override
    public void run() {
        // All three flags are true here, unlike the values SaveCompleteTask and SaveRetryTask
        // pass.
        VideoConfirmActivity.R(this.owner.activity).captureThumbnail(true, true, true);
    }
}
