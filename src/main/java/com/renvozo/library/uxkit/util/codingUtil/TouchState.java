/*
 * Holds the state of one touch gesture: TouchFocusTracker writes it through package-private static
 * accessors, and gesture handlers read it through instance getters. The values fall into
 * per-gesture flags and anchors, per-event offsets and deltas that resetFrame() zeroes, a
 * two-finger group (span and angle) and a one-finger group (distance and angle from startPoint).
 * An accessor's name does not always match the field it touches, so the notes on each accessor
 * group give the fields it actually reads or writes.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.PointF;

/**
 * 触摸状态：{@link TouchFocusTracker} 每个事件更新一次，手势 handler 读取。
 * The tracker writes through the static accessors (each named as the tracker calls it); the
 * handlers read the public getters. Distances are in pixels, angles in radians. Two fingers give a
 * span and an angle (with start, last and per-event delta); one finger gives the distance and
 * angle from the start point (set by the caller, e.g. the content centre), likewise.
 */
public class TouchState {

    private final TouchFocusTracker tracker;

    /**
     * -1 stands for following both fingers, as getMode() reports; it is also the starting value.
     */
    private int pointerId = -1;
    private boolean pointerUp;
    private boolean multiTouch;
    /**
     * Set once one finger passes the touch slop; together with multiTouch it decides isSingleTouch
     * and isGestureActive.
     */
    private boolean moved;
    private boolean scaling;
    private boolean rotating;
    /**
     * Per-event flags that resetFrame() clears.
     */
    private boolean jitter;
    private boolean angleTurn;
    /**
     * The focus values have no public getter; only the static accessors reach them.
     */
    private boolean focusActive;
    private float focusX;
    private float focusY;
    private long downTime;
    private long eventTime;

    private float downX;
    private float downY;
    private float offsetX;
    private float offsetY;
    /**
     * Final PointF instances handed out by reference, so the tracker changes them in place and
     * callers should not hold them across events.
     */
    private final PointF point1 = new PointF();
    private final PointF point2 = new PointF();
    private final PointF startPoint = new PointF();

    // Two fingers: span and angle between them.
    private float span;
    private float startSpan;
    private float lastSpan;
    private float spanDelta;
    private float angle;
    private float startAngle;
    private float lastAngle;
    private float rotationDelta;

    // One finger: distance and angle from the start point.
    private float distance;
    private float initialDistance;
    private float lastDistance;
    private float distanceDelta;
    private float singleAngle;
    private float startSingleAngle;
    private float lastSingleAngle;
    private float singleAngleDelta;

    TouchState(TouchFocusTracker tracker) {
        this.tracker = tracker;
    }

    //MARK -- read by the gesture handlers

    public boolean isMultiTouch() {
        return multiTouch;
    }

    /** One finger has moved past the touch slop. */
    public boolean isSingleTouch() {
        return !multiTouch && moved;
    }

    /** Two fingers whose span has changed past the touch slop. */
    public boolean isScaling() {
        return multiTouch && scaling;
    }

    /** Two fingers whose angle has turned past the angle threshold. */
    public boolean isRotating() {
        return multiTouch && rotating;
    }

    /**
     * True for any two-finger gesture or a one-finger move past the slop; a finger resting within
     * the slop is not active.
     */
    public boolean isGestureActive() {
        return multiTouch || moved;
    }

    /** The pointer id the tracker follows, -1 for both fingers. */
    public int getMode() {
        return pointerId;
    }

    /**
     * -1 matches only -1, the both-finger mode.
     */
    public boolean matchesPointerId(int id) {
        return id == pointerId;
    }

    /** Movement of this event; for two fingers the sum of both fingers' movement. */
    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getSpanDelta() {
        return spanDelta;
    }

    public float getRotationDelta() {
        return rotationDelta;
    }

    public float getDistance() {
        return distance;
    }

    public float getLastDistance() {
        // Computed as distance minus distanceDelta: a distance of 120 with a delta of 15 gives
        // 105.
        return distance - distanceDelta;
    }

    public float getDistanceDelta() {
        return distanceDelta;
    }

    public float getAngle() {
        return singleAngle;
    }

    public float getLastAngle() {
        // Computed the same way as getLastDistance, from singleAngle and singleAngleDelta.
        return singleAngle - singleAngleDelta;
    }

    public float getAngleDelta() {
        return singleAngleDelta;
    }

    //MARK -- written by TouchFocusTracker

    static int getPointerId(TouchState s) { return s.pointerId; }
    /**
     * getPointerId and setPointerId hold pointerId, the value getMode() and matchesPointerId use.
     */
    static void setPointerId(TouchState s, int v) { s.pointerId = v; }
    /**
     * setSecondaryDown writes pointerUp, which isPendingUp reads.
     */
    static void setSecondaryDown(TouchState s, boolean v) { s.pointerUp = v; }
    static boolean isPendingUp(TouchState s) { return s.pointerUp; }
    /**
     * setPrimaryDown writes multiTouch, which isAngleTurn also reads; the angleTurn field itself
     * is written only by setAngleTurn.
     */
    static void setPrimaryDown(TouchState s, boolean v) { s.multiTouch = v; }
    static boolean isAngleTurn(TouchState s) { return s.multiTouch; }
    /**
     * setMoved and isMoved hold moved.
     */
    static void setMoved(TouchState s, boolean v) { s.moved = v; }
    static boolean isMoved(TouchState s) { return s.moved; }
    /**
     * setSlopExceeded and isSlopExceeded hold scaling, and setAngleExceeded and isAngleExceeded
     * hold rotating, the flags behind isScaling and isRotating.
     */
    static void setSlopExceeded(TouchState s, boolean v) { s.scaling = v; }
    static boolean isSlopExceeded(TouchState s) { return s.scaling; }
    static void setAngleExceeded(TouchState s, boolean v) { s.rotating = v; }
    static boolean isAngleExceeded(TouchState s) { return s.rotating; }
    /**
     * setFilterPassed writes jitter.
     */
    static void setFilterPassed(TouchState s, boolean v) { s.jitter = v; }
    static void setAngleTurn(TouchState s, boolean v) { s.angleTurn = v; }
    /**
     * setActive and isFocusActive hold focusActive.
     */
    static void setActive(TouchState s, boolean v) { s.focusActive = v; }
    static boolean isFocusActive(TouchState s) { return s.focusActive; }
    static void setFocusX(TouchState s, float v) { s.focusX = v; }
    static float getFocusX(TouchState s) { return s.focusX; }
    static void setFocusY(TouchState s, float v) { s.focusY = v; }
    static float getFocusY(TouchState s) { return s.focusY; }
    /**
     * setDownTime and setEventTime write the gesture's timestamps.
     */
    static void setDownTime(TouchState s, long v) { s.downTime = v; }
    static void setEventTime(TouchState s, long v) { s.eventTime = v; }

    /**
     * setStartX and setStartY write downX and downY, which getPreviousX and getPreviousY return.
     */
    static void setStartX(TouchState s, float v) { s.downX = v; }
    static void setStartY(TouchState s, float v) { s.downY = v; }
    static float getPreviousX(TouchState s) { return s.downX; }
    static float getPreviousY(TouchState s) { return s.downY; }
    /**
     * The offsets belong to one event and are zeroed by resetFrame().
     */
    static void setOffsetX(TouchState s, float v) { s.offsetX = v; }
    static void setOffsetY(TouchState s, float v) { s.offsetY = v; }
    /**
     * Return the live PointF objects, not copies.
     */
    static PointF getPoint1(TouchState s) { return s.point1; }
    static PointF getPoint2(TouchState s) { return s.point2; }
    static PointF getStartPoint(TouchState s) { return s.startPoint; }

    /**
     * Two-finger span group: setLastDistance and getAngle hold span; clampDistance stores
     * startSpan and returns the value unchanged; getStartAngle reads startSpan; setMinDistance and
     * getPrevAngle hold lastSpan; setAngleDelta writes spanDelta, which getSpanDelta returns.
     */
    static void setLastDistance(TouchState s, float v) { s.span = v; }
    static float getAngle(TouchState s) { return s.span; }
    static float clampDistance(TouchState s, float v) { return s.startSpan = v; }
    static float getStartAngle(TouchState s) { return s.startSpan; }
    static void setMinDistance(TouchState s, float v) { s.lastSpan = v; }
    static float getPrevAngle(TouchState s) { return s.lastSpan; }
    static void setAngleDelta(TouchState s, float v) { s.spanDelta = v; }
    /** Takes the span of the last event as the last span before this event's span is written. */
    static void commitDistance(TouchState s) { s.lastSpan = s.span; }

    /**
     * Two-finger angle group: setAngle and getXDelta hold angle; setStartAngle and getYDelta hold
     * startAngle; setAnchorAngle and getPrevDistance hold lastAngle; setXDelta writes
     * rotationDelta, which getRotationDelta returns.
     */
    static void setAngle(TouchState s, float v) { s.angle = v; }
    static float getXDelta(TouchState s) { return s.angle; }
    static void setStartAngle(TouchState s, float v) { s.startAngle = v; }
    static float getYDelta(TouchState s) { return s.startAngle; }
    static void setAnchorAngle(TouchState s, float v) { s.lastAngle = v; }
    static float getPrevDistance(TouchState s) { return s.lastAngle; }
    static void setXDelta(TouchState s, float v) { s.rotationDelta = v; }

    /**
     * One-finger distance group: setDistance and getCurrentX hold distance; setInitialDistance
     * writes initialDistance; setPrevDistance and getPrevX hold lastDistance; setAngleTurnDelta
     * writes distanceDelta, read by getDistanceDelta and getLastDistance.
     */
    static void setDistance(TouchState s, float v) { s.distance = v; }
    static float getCurrentX(TouchState s) { return s.distance; }
    static void setInitialDistance(TouchState s, float v) { s.initialDistance = v; }
    static void setPrevDistance(TouchState s, float v) { s.lastDistance = v; }
    static float getPrevX(TouchState s) { return s.lastDistance; }
    static void setAngleTurnDelta(TouchState s, float v) { s.distanceDelta = v; }

    /**
     * One-finger angle group: setAngleSnapshot and getCurrentY hold singleAngle;
     * setStartAngleSnapshot writes startSingleAngle; setFocusAngle and getPrevY hold
     * lastSingleAngle; setFocusDeltaY writes singleAngleDelta, read by getAngleDelta and
     * getLastAngle.
     */
    static void setAngleSnapshot(TouchState s, float v) { s.singleAngle = v; }
    static float getCurrentY(TouchState s) { return s.singleAngle; }
    static void setStartAngleSnapshot(TouchState s, float v) { s.startSingleAngle = v; }
    static void setFocusAngle(TouchState s, float v) { s.lastSingleAngle = v; }
    static float getPrevY(TouchState s) { return s.lastSingleAngle; }
    static void setFocusDeltaY(TouchState s, float v) { s.singleAngleDelta = v; }

    /** Clears the values that belong to one event only. */
    static void resetFrame(TouchState s) {
        // Anchors, totals and gesture flags survive the reset, so a delta that an event does not
        // write reads as zero instead of the previous event's value.
        s.offsetX = s.offsetY = 0;
        s.spanDelta = s.rotationDelta = 0;
        s.distanceDelta = s.singleAngleDelta = 0;
        s.jitter = s.angleTurn = false;
    }
}
