/*
 * Sends touch events on a view to ActivityPicturePostProcess.handleTouch together with the
 * captured activity.
 */
package com.renvozo.app.meitucamera;

import android.view.MotionEvent;
import android.view.View;

final class PostProcessTouchListener implements View.OnTouchListener {
    private final ActivityPicturePostProcess process;

    private PostProcessTouchListener(ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static View.OnTouchListener create(ActivityPicturePostProcess process) {
        return new PostProcessTouchListener(process);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The static handler's result becomes onTouch's result, so it decides whether the event is
        // consumed.
        return ActivityPicturePostProcess.handleTouch(process, v, event);
    }
}
