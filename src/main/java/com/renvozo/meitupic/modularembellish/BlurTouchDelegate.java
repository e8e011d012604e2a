/*
 * Adapts an ActivityAroundBlur to View.OnTouchListener: each onTouch passes the captured activity,
 * the view and the event to ActivityAroundBlur.access$3400 and returns its result, which tells
 * Android whether the event was consumed.
 */
package com.renvozo.meitupic.modularembellish;

import android.view.MotionEvent;
import android.view.View;

final class BlurTouchDelegate implements View.OnTouchListener {
    private final ActivityAroundBlur blur;

    private BlurTouchDelegate(ActivityAroundBlur activityAroundBlur) {
        this.blur = activityAroundBlur;
    }

    public static View.OnTouchListener create(ActivityAroundBlur activityAroundBlur) {
        return new BlurTouchDelegate(activityAroundBlur);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return ActivityAroundBlur.access$3400(this.blur, view, motionEvent);
    }
}
