/*
 * Shared, stateless touch listener that consumes every touch on its view and turns only the
 * lifting finger into a click.
 */
package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class BrightEyesTouchListener implements OnTouchListener {
    private static final BrightEyesTouchListener INSTANCE = new BrightEyesTouchListener();

    private BrightEyesTouchListener() {
    }

    public static OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming here,
        // so the later ACTION_UP can reach the click call.
        return true;
    }
}
