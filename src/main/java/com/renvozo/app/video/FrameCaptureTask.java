package com.renvozo.app.video;

import com.renvozo.meitupic.framework.media.ViewUtils;

/**
 * Shows the g view; posted by prepare so it runs on that view's queue.
 */
final class FrameCaptureTask implements Runnable {
    private final VideoConfirmActivity$1 owner;

    private FrameCaptureTask(VideoConfirmActivity$1 owner) {
        this.owner = owner;
    }

    public static Runnable create(VideoConfirmActivity$1 owner) {
        return new FrameCaptureTask(owner);
    }

    @Override
    public void run() {
        ViewUtils.show(VideoConfirmActivity.g(this.owner.activity));
    }
}
