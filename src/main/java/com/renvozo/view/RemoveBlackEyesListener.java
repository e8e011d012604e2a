/*
 * Turns the detector's long press into a down callback and, once the view reports the finger
 * lifted, a matching up callback; the pressed flag ties the two together.
 */
package com.renvozo.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Reports a long press on the dark-circle view and the lifting of the finger after it. */
public class RemoveBlackEyesListener extends GestureDetector.SimpleOnGestureListener {
    private final LongPressCallback callback;
    private boolean pressed;

    public interface LongPressCallback {
        void onLongPressDown();

        void onLongPressUp();
    }

    public RemoveBlackEyesListener(LongPressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        pressed = true;
        if (callback != null) {
            callback.onLongPressDown();
        }
    }

    /**
     * The view calls this on ACTION_UP or ACTION_CANCEL, since the detector reports no lift. An up
     * goes out only after a long press, and pressed is cleared either way.
     */
    void onUp() {
        if (pressed && callback != null) {
            callback.onLongPressUp();
        }
        pressed = false;
    }
}
