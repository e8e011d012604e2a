/*
 * Press-and-hold handler for the compare button. While the button is held, it shows the surface
 * view's original texture and marks the fragment as showing the original; on lift or cancel it
 * switches back. It acts only while the fragment's touchAllowed flag is set, so presses during a
 * slider drag change nothing, and it consumes every event.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.view.MotionEvent;
import android.view.View;

final class ContrastTouchListener implements View.OnTouchListener {
    private final ImageCorrectFragment fragment;

    private ContrastTouchListener(ImageCorrectFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(ImageCorrectFragment fragment){
        return new ContrastTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (fragment.touchAllowed) {
                    v.setPressed(true);
                    fragment.surfaceView.showOrgTexture(true);
                    fragment.showingOriginal = true;
                }
                // Consuming the down event makes the view keep delivering this press's later up or
                // cancel to the listener.
                return true;
            case MotionEvent.ACTION_UP:
                v.performClick();
                // Falls through: a cancelled press is released as a lift is.
            case MotionEvent.ACTION_CANCEL:
                if (fragment.touchAllowed) {
                    v.setPressed(false);
                    fragment.surfaceView.showOrgTexture(false);
                    fragment.showingOriginal = false;
                }
                return true;
            default:
                break;
        }
        return true;
    }
}
