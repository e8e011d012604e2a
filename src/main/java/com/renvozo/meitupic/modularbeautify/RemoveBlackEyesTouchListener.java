/*
 * Shared touch listener that calls performClick on every event (down, move and up alike) and
 * consumes it, so the view's own onTouchEvent never runs.
 */
package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;

final class RemoveBlackEyesTouchListener implements View.OnTouchListener {

    private static final RemoveBlackEyesTouchListener INSTANCE = new RemoveBlackEyesTouchListener();

    private RemoveBlackEyesTouchListener(){}

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.performClick();
        return true;
    }
}
