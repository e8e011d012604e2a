/*
 * Touch handler for the image surface that passes every event to a gesture detector, whose
 * long-press callback in the fragment shows the original texture. When a gesture ends with an up
 * or cancel while the fragment is showing the original, it clears the compare button's pressed
 * state and puts the edited texture back.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
    private final ImageCorrectFragment fragment;
    private final GestureDetector detector;

    private GestureTouchListener(ImageCorrectFragment fragment, GestureDetector detector) {
        this.fragment = fragment;
        this.detector = detector;
    }

    public static View.OnTouchListener create(ImageCorrectFragment fragment, GestureDetector detector){
        return new GestureTouchListener(fragment, detector);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        v.performClick();
        detector.onTouchEvent(motionEvent);
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL
                || motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            if(fragment.showingOriginal) {
                if (fragment.contrastView != null) {
                    fragment.contrastView.setPressed(false);
                }
                fragment.surfaceView.showOrgTexture(false);
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
