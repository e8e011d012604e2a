/*
 * Routes touch events to the static IMGMagicPenActivity.onPenTouch through one stateless shared
 * instance. Android treats the boolean it returns as whether the view consumed the event.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.view.MotionEvent;
import android.view.View;

final class PenTouchListener implements View.OnTouchListener {
    private static final PenTouchListener INSTANCE = new PenTouchListener();

    private PenTouchListener() {
    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return IMGMagicPenActivity.onPenTouch(v, event);
    }
}
