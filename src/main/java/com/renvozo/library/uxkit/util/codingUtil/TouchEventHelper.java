/*
 * Keeps one mutable TouchState that onTouchEvent updates in place and returns for every event, so
 * callers always get the same object and must read it before the next event. ACTION_DOWN clears
 * the flags and stores the finger position. A second finger re-bases the start on the two-finger
 * midpoint and angle, moves compute values from that start, and pointer-up and cancel only set
 * flags.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the touch events of one gesture into a {@link TouchState}: a one-finger drag, or a
 * two-finger scale and rotation. Deltas, span and rotation are measured from the start of the
 * gesture (the first finger down, or the second finger down for two-finger gestures).
 */
public class TouchEventHelper {

    /**
     * The package-private fields are written only by the enclosing helper; other code reads them
     * through getters and can change only the rotating flag.
     */
    public static class TouchState {
        boolean multiTouch;
        boolean dragging;
        boolean scaling;
        boolean rotating;
        boolean canceled;
        boolean interrupted;
        float deltaX;
        float deltaY;
        float startSpan;
        float currentSpan;
        float rotation;

        public boolean isMultiTouch() { return multiTouch; }
        public boolean isDragging() { return dragging; }
        public boolean isScaling() { return scaling; }
        public boolean isRotating() { return rotating; }
        /** The gesture was cancelled by the system. */
        public boolean isCanceled() { return canceled; }
        /** A finger was lifted before the two-finger gesture ended. */
        public boolean isInterrupted() { return interrupted; }
        public float getDeltaX() { return deltaX; }
        public float getDeltaY() { return deltaY; }
        public float getStartSpan() { return startSpan; }
        public float getCurrentSpan() { return currentSpan; }
        /** Rotation in degrees, clockwise positive. */
        public float getRotation() { return rotation; }

        /** Stops rotation for the rest of the gesture, for example once an angle has snapped. */
        public void setRotating(boolean rotating) { this.rotating = rotating; }
    }

    /**
     * Reused across gestures rather than replaced.
     */
    private final TouchState state = new TouchState();
    /**
     * Slop in pixels from the platform configuration: the distance one finger must travel before a
     * drag counts.
     */
    private final float touchSlop;
    /**
     * Start of the current measurement: the first finger's position for one finger, or the
     * midpoint and angle of fingers 0 and 1 once two are down.
     */
    private float startX;
    private float startY;
    private float startAngle;

    public TouchEventHelper(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TouchState getState() {
        return state;
    }

    public TouchState onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state.multiTouch = state.dragging = state.scaling = state.rotating = false;
                state.canceled = state.interrupted = false;
                // startSpan and currentSpan are not cleared here, so they keep the previous
                // gesture's values until a second finger lands.
                state.deltaX = state.deltaY = state.rotation = 0;
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger re-bases the gesture. A third finger does not, and
                // measurements keep using pointer indices 0 and 1.
                if (event.getPointerCount() == 2) {
                    state.multiTouch = state.scaling = state.rotating = true;
                    state.dragging = false;
                    state.startSpan = state.currentSpan = span(event);
                    startAngle = angle(event);
                    startX = focusX(event);
                    startY = focusY(event);
                    // Deltas restart from zero, so a one-finger drag before the second finger does
                    // not carry into the two-finger values.
                    state.deltaX = state.deltaY = state.rotation = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After a finger lifts, multiTouch stays true, so with one finger left neither
                // branch runs and the values stay at their last two-finger reading.
                if (state.multiTouch && event.getPointerCount() >= 2) {
                    state.currentSpan = span(event);
                    float rotation = angle(event) - startAngle;
                    // Wraps the difference into [-180, 180]: going from 170° to -170° gives a raw
                    // difference of -340, which is reported as +20.
                    if (rotation > 180) rotation -= 360;
                    else if (rotation < -180) rotation += 360;
                    state.rotation = rotation;
                    state.deltaX = focusX(event) - startX;
                    state.deltaY = focusY(event) - startY;
                } else if (!state.multiTouch) {
                    state.deltaX = event.getX() - startX;
                    state.deltaY = event.getY() - startY;
                    // dragging latches: once the finger passes the slop it stays true, even if the
                    // finger comes back. With a slop of 8, a delta of (6, 6) has length about
                    // 8.49, so dragging starts.
                    if (Math.hypot(state.deltaX, state.deltaY) > touchSlop) {
                        state.dragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only sets the flag; multiTouch and the measured values are left as they are.
                state.interrupted = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                state.canceled = true;
                break;
            default:
                break;
        }
        return state;
    }

    private static float span(MotionEvent e) {
        // Uses pointer indices 0 and 1, which are positions within the event, not pointer ids.
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // atan2 of the y and x differences, in degrees within (-180, 180]; screen y grows
        // downward, so a rising angle is a clockwise turn.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    private static float focusX(MotionEvent e) {
        return (e.getX(0) + e.getX(1)) / 2;
    }

    private static float focusY(MotionEvent e) {
        return (e.getY(0) + e.getY(1)) / 2;
    }
}
