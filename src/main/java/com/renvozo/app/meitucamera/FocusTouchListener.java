package com.renvozo.app.meitucamera;

import android.view.MotionEvent;
import android.view.View;

/**
 * Treats a short tap on a view as a request to edit the font text. On release it refocuses the
 * EditText and shows the keyboard, but only if the press lasted 100 ms or less.
 */
class FocusTouchListener implements View.OnTouchListener {
    final FontPickerFragment fragment;

    FocusTouchListener(FontPickerFragment fragment) {
        this.fragment = fragment;
    }

    private boolean isLongPress(long downTime, long endTime) {
        // Both times come from the same MotionEvent clock. For example, down at 1000 and up at
        // 1080 gives 80, which is not long; up at 1150 gives 150, which is long.
        return endTime - downTime > 100;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The mask strips the pointer-index bits, so multi-touch variants of ACTION_UP still match
        // the case below.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (!this.isLongPress(event.getDownTime(), event.getEventTime())) {
                    FontPickerFragment.getEditText(this.fragment).clearFocus();
                    FontPickerFragment.getEditText(this.fragment).setFocusable(true);
                    FontPickerFragment.getEditText(this.fragment).setFocusableInTouchMode(true);
                    FontPickerFragment.getEditText(this.fragment).requestFocus();
                    FontPickerFragment.showKeyboard(this.fragment, FontPickerFragment.getEditText(this.fragment));
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
