/*
 * Touch listener with no state beyond an AutoMeihuaActivity. Every event goes to
 * AutoMeihuaActivity.access$3800 along with the view, and that method's return value reports
 * whether the event was consumed.
 */
package com.renvozo.meitupic.modularembellish;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class AutoMeihuaTouchListener implements OnTouchListener {
    private final AutoMeihuaActivity activity;

    private AutoMeihuaTouchListener(AutoMeihuaActivity activity) {
        this.activity = activity;
    }

    public static OnTouchListener create(AutoMeihuaActivity activity) {
        return new AutoMeihuaTouchListener(activity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return AutoMeihuaActivity.access$3800(this.activity, view, motionEvent);
    }
}
