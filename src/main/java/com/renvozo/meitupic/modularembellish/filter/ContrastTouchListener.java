/*
 * Reports press and release on the contrast button to the controller's callback as a pressed or
 * unpressed state. It returns false, so the view's own touch handling still runs after each event.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.view.MotionEvent;
import android.view.View;

final class ContrastTouchListener implements View.OnTouchListener {

    private final FilterParamController controller;

    private ContrastTouchListener(FilterParamController controller) {
        this.controller = controller;
    }

    /**
     * 接受一组参数条件，组成一个View.OnTouchListener
     */
    public static View.OnTouchListener create(FilterParamController controller) {
        return new ContrastTouchListener(controller);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                controller.callback.onPressStateChanged(true);
                break;
            case MotionEvent.ACTION_UP:
                controller.callback.onPressStateChanged(false);
                // Calls performClick once per tap so accessibility click handling still runs for
                // this touch listener when the view does not click itself.
                if (v != null && !v.isClickable()) {
                    v.performClick();
                }
                break;
            // A cancelled gesture also clears the pressed state, so it cannot stay stuck on when
            // the gesture is taken away without an up event.
            case MotionEvent.ACTION_CANCEL:
                controller.callback.onPressStateChanged(false);
                break;
        }
        // Returning false leaves the event unconsumed, so the view still gets its normal
        // pressed-state and click processing.
        return false;
    }
}
