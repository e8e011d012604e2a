/*
 * Turns an ActivityAroundBlur into a View.OnTouchListener: every touch hands the captured activity
 * plus the view and event to ActivityAroundBlur.access$3800, and that call's boolean is returned
 * as the consumed flag.
 */
package com.renvozo.meitupic.modularembellish;

import android.view.MotionEvent;
import android.view.View;

final class BlurTouchListener implements View.OnTouchListener {
    private final ActivityAroundBlur blur;

    private BlurTouchListener(ActivityAroundBlur activityAroundBlur) {
        this.blur = activityAroundBlur;
    }

    public static View.OnTouchListener create(ActivityAroundBlur activityAroundBlur) {
        return new BlurTouchListener(activityAroundBlur);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return ActivityAroundBlur.access$3800(this.blur, view, motionEvent);
    }
}
