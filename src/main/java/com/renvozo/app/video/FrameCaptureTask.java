/*
 * Passes the result of VideoConfirmActivity.g to ViewUtils.show, reaching the activity through the
 * ConfirmPlayerCallback the task was created with.
 */
package com.renvozo.app.video;

import com.renvozo.meitupic.framework.media.ViewUtils;

final class FrameCaptureTask implements Runnable {
    private final ConfirmPlayerCallback owner;

    private FrameCaptureTask(ConfirmPlayerCallback owner) {
        this.owner = owner;
    }

    public static Runnable create(ConfirmPlayerCallback owner) {
        return new FrameCaptureTask(owner);
    }

    @Override
    public void run() {
        // The activity is read from owner when run executes, not when create is called.
        ViewUtils.show(VideoConfirmActivity.g(this.owner.activity));
    }
}
