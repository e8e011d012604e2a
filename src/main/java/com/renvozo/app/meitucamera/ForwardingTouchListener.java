package com.renvozo.app.meitucamera;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends touch events to the static TopMenuFragment.handleTouch. Its return value decides whether
 * the event is consumed.
 */
final class ForwardingTouchListener implements View.OnTouchListener {
    /**
     * No per-view state is kept, so one shared instance serves every view.
     */
    private static final ForwardingTouchListener INSTANCE = new ForwardingTouchListener();

    private ForwardingTouchListener() {
    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return TopMenuFragment.handleTouch(v, event);
    }
}
