/*
 * Shared stateless touch listener that returns true for every event, so the view it is attached to
 * consumes all touches and its own onTouchEvent never runs.
 */
package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;

final class QuDouQuBanTouchListener implements View.OnTouchListener {
    private static final QuDouQuBanTouchListener INSTANCE = new QuDouQuBanTouchListener();

    private QuDouQuBanTouchListener(){}

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
