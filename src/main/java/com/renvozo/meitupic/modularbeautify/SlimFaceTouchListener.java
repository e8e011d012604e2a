/*
 * Shared touch listener that consumes every event by returning true, so touches on its view never
 * reach the view's own onTouchEvent.
 */
package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;

final class SlimFaceTouchListener implements View.OnTouchListener {

    private static final SlimFaceTouchListener INSTANCE = new SlimFaceTouchListener();

    private SlimFaceTouchListener(){}

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
