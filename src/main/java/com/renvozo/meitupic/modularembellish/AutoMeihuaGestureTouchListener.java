/*
 * Adapts touch callbacks to the static AutoMeihuaActivity.access$3700. The activity and a
 * GestureDetector are bound at creation, so every touch event reaches that method together with
 * both.
 */
package com.renvozo.meitupic.modularembellish;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class AutoMeihuaGestureTouchListener implements OnTouchListener {
    private final AutoMeihuaActivity activity;
    private final GestureDetector detector;

    private AutoMeihuaGestureTouchListener(AutoMeihuaActivity activity, GestureDetector detector) {
        this.activity = activity;
        this.detector = detector;
    }

    public static OnTouchListener create(AutoMeihuaActivity activity, GestureDetector detector) {
        return new AutoMeihuaGestureTouchListener(activity, detector);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The boolean returned there goes straight back to the view, so it decides whether the
        // event counts as consumed.
        return AutoMeihuaActivity.access$3700(this.activity, this.detector, view, motionEvent);
    }
}
