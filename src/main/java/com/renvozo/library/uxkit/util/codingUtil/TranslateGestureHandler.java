/*
 * Gesture handler that moves every target by the touch offset of each move event. It takes
 * two-finger gestures, and one-finger drags only when rotation and scaling are both off; the
 * tracked pointer id, the enabled flags and the target list come from GestureHandler.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the targets with the fingers: one finger that is not rotating or scaling by the flags, or
 * the midpoint of two fingers.
 */
public class TranslateGestureHandler extends GestureHandler {

    public TranslateGestureHandler(@Nullable View view) {
        super(view);
    }

    @Override
    protected boolean acceptsGesture(@NonNull MotionEvent event, @NonNull TouchState state) {
        // With rotation or scaling enabled, a single finger is left to those handlers.
        return state.isMultiTouch() || (state.isSingleTouch() && !rotateEnabled && !scaleEnabled);
    }

    @Override
    protected boolean onTouchMove(@NonNull MotionEvent event, @NonNull TouchState state) {
        boolean handled = super.onTouchMove(event, state);
        // With one finger, the event's first pointer must be the tracked pointer id, so another
        // finger does not move the targets.
        if (!acceptsGesture(event, state)
                || (!state.isMultiTouch() && event.getPointerId(0) != pointerId)) {
            return handled;
        }
        // Two fingers report the sum of both fingers' movement, twice the midpoint's.
        float share = state.isMultiTouch() ? 0.5f : 1f;
        // Example: both fingers move 10 px right, the offset is 20, and each target moves 10.
        float dx = state.getOffsetX() * share, dy = state.getOffsetY() * share;
        // A move with no offset returns only what the superclass handled.
        if (dx == 0 && dy == 0) {
            return handled;
        }
        for (TransformTarget t : targets) {
            t.translate(dx, dy);
        }
        return true;
    }
}
