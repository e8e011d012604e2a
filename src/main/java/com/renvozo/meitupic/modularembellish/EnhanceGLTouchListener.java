/*
 * Routes touch events for a view to ActivityEnhanceGL.access$3100, with the activity captured at
 * creation. The listener keeps no state of its own and returns that method's result as the
 * consumed flag.
 */
package com.renvozo.meitupic.modularembellish;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class EnhanceGLTouchListener implements OnTouchListener {
    private final ActivityEnhanceGL activity;

    private EnhanceGLTouchListener(ActivityEnhanceGL activity) {
        this.activity = activity;
    }

    public static OnTouchListener create(ActivityEnhanceGL activity) {
        return new EnhanceGLTouchListener(activity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return ActivityEnhanceGL.access$3100(this.activity, view, motionEvent);
    }
}
