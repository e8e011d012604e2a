/*
 * Tracks a touch gesture from Android MotionEvents and writes every result into one TouchState
 * object through TouchState's static accessors. processEvent sends each masked action to a handler
 * for down, up or cancel, move, pointer down and pointer up; handleDown and reset fill the start
 * point, distance and angle fields that later move events measure against. On a move, the
 * two-pointer branch compares both pointers with the stored points, while the single-pointer
 * branch compares the tracked pointer with the start point and the focus point, checking offsets
 * against touchSlop and angle changes against angleThreshold. With filtering on, three Vector
 * histories of x offset, y offset and angle feed the turn detectors that flag direction reversals.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Vector;

/**
 * 触摸位置跟踪器
 */
public class TouchFocusTracker {

    private static final String TAG = TouchFocusTracker.class.getSimpleName();
    /**
     * state is never reassigned, so getState and processEvent always return this same instance,
     * which is changed in place on every event.
     */
    private TouchState state = new TouchState(this);

    /**
     * Measured in radians and compared with getAngleDelta, whose result lies between 0 and π for
     * angles from getAngle; the short constructor sets it to π/30.
     */
    private float angleThreshold;
    /**
     * touchSlop is compared with raw MotionEvent coordinate differences; currentSlop starts equal
     * to it and is how far the pointer may stray from the focus point before active is cleared.
     */
    private float touchSlop, currentSlop;
    private boolean filterEnabled = false;
    /**
     * Length of each history window; the turn detectors read at most five entries from a window.
     */
    private int historySize = 3;
    /**
     * Created only when filterEnabled is true and null otherwise; handleMove reaches them only
     * inside filterEnabled checks.
     */
    private Vector<Float> xHistory, yHistory, angleHistory;

    /**
     * Asked on single-pointer moves while focus is inactive; returning true activates focus at the
     * current point1.
     */
    public interface FocusCallback {
        boolean check();
    }

    private FocusCallback callback;

    /**
     * Uses slop 8 and angle threshold π/30, and forces history sizes outside 3..5 to 3, so 7
     * becomes 3 while 4 stays 4, keeping each window within the five slots the detectors read.
     */
    public TouchFocusTracker(boolean filterEnabled, int historySize) {
        this(8, (float) (Math.PI / 30.0f), filterEnabled,
                historySize > 5 || historySize < 3 ? 3 : historySize);
    }

    /**
     * 构造函数
     * @param touchSlop 手指触摸阈值
     * @param angleThreshold 角度阈值
     */
    public TouchFocusTracker(float touchSlop, float angleThreshold, boolean filterEnabled, int historySize) {
        this.touchSlop = touchSlop;
        currentSlop = touchSlop;
        this.angleThreshold = angleThreshold;
        this.filterEnabled = filterEnabled;
        this.historySize = historySize;
        if (this.filterEnabled) {
            // Vector(int) sets capacity only, so each history starts at size 0 and grows until it
            // holds historySize samples.
            xHistory = new Vector<Float>(this.historySize);
            yHistory = new Vector<Float>(this.historySize);
            angleHistory = new Vector<Float>(this.historySize);
        }
    }

    public TouchState getState() {
        return state;
    }


    /**
     * Passes pointer id -1, which makes the move handler read event.getX()/getY() and makes
     * handlePointerDown treat the event as a two-pointer gesture.
     */
    public TouchState onTouchEvent(@NonNull MotionEvent event) {
        return processEvent(event, -1);
    }

    /**
     * Returns the direction of p0→p1 in radians within [0, 2π), with screen y flipped so that up
     * and to the right is quadrant 1. Example: p0 (0,0), p1 (1,-1) gives offsets 1 and 1, atan(1)
     * = π/4. Points that coincide match no branch and yield NaN.
     */
    private static float getAngle(float p0_x, float p0_y, float p1_x, float p1_y) {
        float offset_x = Math.abs(p1_x - p0_x);
        float offset_y = Math.abs(p1_y - p0_y);
        float res = Float.NaN;
        // Each quadrant branch requires p1_x != p0_x, so offset_x is never zero where it divides.
        if (p1_x > p0_x && p1_y < p0_y)           // 象限1
            res = (float) (Math.atan((double) offset_y / offset_x));
        else if (p1_x < p0_x && p1_y < p0_y)      // 象限2
            res = (float) (Math.PI - Math.atan((double) offset_y / offset_x));
        else if (p1_x < p0_x && p1_y > p0_y)      // 象限3
            res = (float) (Math.PI + Math.atan((double) offset_y / offset_x));
        else if (p1_x > p0_x && p1_y > p0_y)      // 象限4
            res = (float) (2 * Math.PI - Math.atan((double) offset_y / offset_x));
        else if (p1_x == p0_x && p1_y < p0_y)     //y轴正半轴
            res = (float) (Math.PI / 2);
        else if (p1_x == p0_x && p1_y > p0_y)     //y轴负半轴
            res = (float) (3 * Math.PI / 2);
        else if (p1_y == p0_y && p1_x < p0_x)     //x轴负半轴
            res = (float) Math.PI;
        else if (p1_y == p0_y && p1_x > p0_x)     //x轴正半轴
            res = 0;
        return res;
    }

    /**
     * Returns the incoming id when state accepts it; otherwise it logs a warning and returns the
     * stored id, so callers continue with the pointer that is already tracked.
     */
    private int checkPointerId(String action, int incomingId) {
        int result = incomingId;
        if (!state.matchesPointerId(incomingId)) {
            Log.w(TAG, "Focused pointer Id consistency breaks on " + action + ", previous: " + TouchState
                    .getPointerId(state) + ", incoming: " + incomingId
                    + ".\n Revise to: " + TouchState.getPointerId(state) + "");
            result = TouchState.getPointerId(state);
        }
        return result;
    }

    /**
     * 往一个Vector队列中赋值一个值。
     * @param history 目标队列
     * @param item 存储的值对应的对象
     */
    public static void pushHistory(Vector history, Object item) {
        // Shifts each element one slot toward the front, drops the last slot and appends item, so
        // the size is kept and the oldest value is lost. Example: [a,b,c] push d → loop gives
        // [b,c,c], remove(2) → [b,c], add → [b,c,d]. An empty vector makes size - 1 equal -1 and
        // remove throws.
        int size = history.size();
        for (int i = 0; i < size - 1; i++) {
            history.setElementAt(history.get(i + 1), i);
        }
        history.remove(size - 1);
        history.add(item);
    }

    /**
     * Adds the new angle to the window, skipping a value equal to the last one, then reports a
     * turn when consecutive differences change sign. handleMove passes angleHistory as data, so
     * the reads of data and of angleHistory refer to the same vector.
     */
    private boolean hasAngleTurn(Vector<Float> data, float new_element) {
        boolean result = false;
        int vectorSize = data.size();
        // A window larger than historySize is never touched and the method returns false.
        if (vectorSize <= historySize) {
            if (vectorSize == 0) {
                data.add(new_element);
            } else if (new_element != angleHistory.lastElement()) {
                if (vectorSize == historySize) {
                    pushHistory(angleHistory, new_element);
                } else {
                    data.add(new_element);
                }
            }
            vectorSize = data.size();
            // Three samples are needed before two differences exist to compare.
            if (vectorSize > 2) {
                float x0 = data.get(0);
                float x1 = data.get(1);
                float x2 = data.get(2);
                // 7.0f 超出角度取值范围，表示该位置没有数据
                float x3 = vectorSize > 3 ? data.get(3) : 7.0f;
                float x4 = vectorSize > 4 ? data.get(4) : 7.0f;
                boolean used3Point = false, used4Point = false, used5Point = false;
                // Tests only the newest pair of differences: samples 0-2 with three entries, 1-3
                // with four, 2-4 with five. Example: 1.0, 1.2, 1.1 gives (−0.2)·(0.1) < 0, so a
                // turn.
                if (x3 == 7.0f) {
                    used3Point = ((x0 - x1) * (x1 - x2)) < 0;
                } else if (x4 == 7.0f) {
                    used4Point = ((x1 - x2) * (x2 - x3)) < 0;
                } else {
                    used5Point = ((x2 - x3) * (x3 - x4)) < 0;
                }
                // When the newest pair shows no reversal, skips one middle sample so a reversal
                // spread over a small step still counts.
                if (!used3Point && !used4Point && !used5Point && x3 != 7.0f) {
                    if (x4 == 7.0f) {
                        used4Point = ((x0 - x2) * (x2 - x3)) < 0;
                    } else {
                        used5Point = ((x0 - x2) * (x2 - x3)) < 0 ||
                                ((x1 - x3) * (x3 - x4)) < 0;
                    }
                }
                // With five samples, also compares across two skipped samples, x0 to x3 then x3 to
                // x4.
                if (!used5Point && x4 != 7.0f) {
                    used5Point = ((x0 - x3) * (x3 - x4)) < 0;
                }
                result = used3Point || used4Point || used5Point;
            }
        }
        return result;
    }

    /**
     * Offsets are signed per-event movements; a turn needs two sign changes in a row, i.e. a
     * zigzag. Example: 5, −3, 4 gives both products negative → true; 5, −3, −2 → false. While the
     * window fills, zero offsets are not added, but once it is full they are pushed like any other
     * value.
     */
    private boolean hasCoordinateTurn(Vector<Float> data, float new_element) {
        boolean result = false;
        int vectorSize = data.size();
        if (vectorSize <= historySize) {
            if (vectorSize == historySize) {
                pushHistory(data, new_element);
            } else if (new_element != 0) {
                data.add(new_element);
            }
            vectorSize = data.size();
            if (vectorSize > 2) {
                float x0 = data.get(0);
                float x1 = data.get(1);
                float x2 = data.get(2);
                // 10000.0f 表示该位置没有数据
                float x3 = vectorSize > 3 ? data.get(3) : 10000.0f;
                float x4 = vectorSize > 4 ? data.get(4) : 10000.0f;
                boolean used3Point = false, used4Point = false, used5Point = false;
                if (x3 == 10000.0f) {
                    // Both products must be negative, so one sign flip alone never counts.
                    used3Point = (x0 * x1 < 0 && x1 * x2 < 0);
                } else if (x4 == 10000.0f) {
                    used4Point = (x1 * x2 < 0 && x2 * x3 < 0);
                } else {
                    used5Point = (x2 * x3 < 0 && x3 * x4 < 0);
                }
                // Fallback that skips one sample, as in hasAngleTurn, for a zigzag spread over a
                // small step.
                if (!used3Point && !used4Point && !used5Point && x3 != 10000.0f) {
                    if (x4 == 10000.0f) {
                        used4Point = (x0 * x2 < 0 && x2 * x3 < 0);
                    } else {
                        used5Point = ((x0 * x2 < 0 && x2 * x3 < 0) ||
                                (x1 * x3 < 0 && x3 * x4 < 0));
                    }
                }
                if (!used5Point && x4 != 10000.0f) {
                    used5Point = (x0 * x3 < 0 && x3 * x4 < 0);
                }
                result = used3Point || used4Point || used5Point;
            }
        }
        return result;
    }

    /**
     * 正常/ACTION_DOWN时的处理
     */
    private void handleDown(@NonNull MotionEvent event, @IntRange(from = -1, to = 1) int incomingId) {
        // Clears everything, including the pointer id, and then stores incomingId; only ids -1 and
        // 0 record a start, so id 1 leaves the reset values in place.
        reset(true);
        TouchState.setPointerId(state, incomingId);
        if (incomingId == -1 || incomingId == 0) {
            float newX = event.getX(), newY = event.getY();
            TouchState.setStartX(state, newX);
            TouchState.setStartY(state, newY);
            TouchState.getPoint1(state).set(TouchState.getPreviousX(state), TouchState.getPreviousY(state));
            // Distance from the stored start point to the down position, copied into all three
            // distance fields so the first move begins from one shared baseline.
            float dist = (float) Math.sqrt((TouchState.getStartPoint(state).x - newX) *
                    (TouchState.getStartPoint(state).x - newX) +
                    (TouchState.getStartPoint(state).y - newY) *
                            (TouchState.getStartPoint(state).y - newY));
            TouchState.setDistance(state, dist);
            TouchState.setInitialDistance(state, dist);
            TouchState.setPrevDistance(state, dist);
            TouchState.setAngleTurnDelta(state, 0);
            // Same angle copied into the snapshot, start and focus fields; it is NaN if the down
            // point equals the start point.
            float angle = getAngle(TouchState.getStartPoint(state).x,
                    TouchState.getStartPoint(state).y, newX, newY);
            TouchState.setAngleSnapshot(state, angle);
            TouchState.setStartAngleSnapshot(state, angle);
            TouchState.setFocusAngle(state, angle);
            TouchState.setFocusDeltaY(state, 0);
        }
    }

    /**
     * With includePrimary true it also clears the pointer id, the secondary flag, the start
     * coordinates and both points; false keeps them so a pointer change can keep tracking.
     * Distances reset to 10000 and angles to 7, the no-data values the turn detectors use.
     */
    private void reset(boolean includePrimary) {
        if (includePrimary) {
            TouchState.setPointerId(state, -1);
            TouchState.setSecondaryDown(state, false);
            TouchState.setStartX(state, 0.0f);
            TouchState.setStartY(state, 0.0f);
            TouchState.getPoint1(state).set(0.0f, 0.0f);
            TouchState.getPoint2(state).set(0.0f, 0.0f);
        }
        TouchState.setOffsetX(state, 0.0f);
        TouchState.setOffsetY(state, 0.0f);
        TouchState.setDownTime(state, 0L);
        TouchState.setEventTime(state, 0L);
        TouchState.setPrimaryDown(state, false);
        TouchState.setMoved(state, false);
        TouchState.setSlopExceeded(state, false);
        TouchState.setAngleExceeded(state, false);
        TouchState.setFilterPassed(state, false);
        TouchState.setAngleTurn(state, false);
        TouchState.setLastDistance(state, 10000.0f);
        TouchState.clampDistance(state, 10000.0f);
        TouchState.setMinDistance(state, 10000.0f);
        TouchState.setAngleDelta(state, 0.0f);
        TouchState.setAngle(state, 7.0f);
        TouchState.setStartAngle(state, 7.0f);
        TouchState.setAnchorAngle(state, 7.0f);
        TouchState.setXDelta(state, 0.0f);
        TouchState.setDistance(state, 10000.0f);
        TouchState.setInitialDistance(state, 10000.0f);
        TouchState.setPrevDistance(state, 10000.0f);
        TouchState.setAngleTurnDelta(state, 0.0f);
        TouchState.setAngleSnapshot(state, 7.0f);
        TouchState.setStartAngleSnapshot(state, 7.0f);
        TouchState.setFocusAngle(state, 7.0f);
        TouchState.setFocusDeltaY(state, 0.0f);
    }

    /**
     * 多指触摸的第二个手指落下时的处理
     */
    private void handlePointerDown(@NonNull MotionEvent event, @IntRange(from = -1, to = 1)int incomingId) {
        // After the id check, -1 treats the event as two pointers at indexes 0 and 1; id 1
        // restarts single-pointer tracking on the pointer at index 1; any other id changes
        // nothing.
        int pointerId = checkPointerId("ACTION_POINTER_DOWN", incomingId);
        if (pointerId == -1) {
            float x0 = event.getX(0), y0 = event.getY(0);
            float x1 = event.getX(1), y1 = event.getY(1);
            TouchState.setPrimaryDown(state, true);
            TouchState.setMoved(state, false);
            TouchState.setStartX(state, x0);
            TouchState.setStartY(state, y0);
            TouchState.getPoint1(state).set(TouchState.getPreviousX(state), TouchState.getPreviousY(state));
            TouchState.getPoint2(state).set(x1, y1);

            // Euclidean gap between the two pointers, used as the last and minimum distance
            // baseline; (0,0) and (3,4) give 5.
            float lastDistances = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
            TouchState.setLastDistance(state, lastDistances);
            TouchState.clampDistance(state, lastDistances);
            TouchState.setMinDistance(state, lastDistances);
            // Angle of the line from pointer 0 to pointer 1, used as the current, start and anchor
            // angle baseline.
            float angle = getAngle(x0, y0, x1, y1);
            TouchState.setAngle(state, angle);
            TouchState.setStartAngle(state, angle);
            TouchState.setAnchorAngle(state, angle);
        } else if (pointerId == 1) {
            // Keeps the pointer id and start data but clears per-gesture flags and deltas before
            // re-seeding from pointer index 1.
            reset(false);
            float newX = event.getX(1), newY = event.getY(1);
            TouchState.setStartX(state, newX);
            TouchState.setStartY(state, newY);
            TouchState.getPoint1(state).set(TouchState.getPreviousX(state), TouchState.getPreviousY(state));
            float dist = (float) Math.sqrt((TouchState.getStartPoint(state).x - newX) *
                    (TouchState.getStartPoint(state).x - newX) +
                    (TouchState.getStartPoint(state).y - newY) *
                            (TouchState.getStartPoint(state).y - newY));
            TouchState.setDistance(state, dist);
            TouchState.setInitialDistance(state, dist);
            TouchState.setPrevDistance(state, dist);
            TouchState.setAngleTurnDelta(state, 0f);
            float angle = getAngle(TouchState.getStartPoint(state).x,
                    TouchState.getStartPoint(state).y, newX, newY);
            TouchState.setAngleSnapshot(state, angle);
            TouchState.setStartAngleSnapshot(state, angle);
            TouchState.setFocusAngle(state, angle);
            TouchState.setFocusDeltaY(state, 0f);
        }
    }

    private void handlePointerUp(@NonNull MotionEvent event, @IntRange(from = -1, to = 1) int incomingId) {
        // Runs when the id is -1 or the lifting pointer is not the tracked one: tracking moves to
        // the remaining pointer and the two-pointer flags are cleared. Otherwise the tracked
        // pointer lifted, so per-gesture fields are cleared and secondaryDown is set.
        if (incomingId == -1 ||
                event.findPointerIndex(incomingId) != event.getActionIndex()) {
            TouchState.setPrimaryDown(state, false);
            TouchState.setMoved(state, false);
            TouchState.setSlopExceeded(state, false);
            TouchState.setAngleExceeded(state, false);
            int activePointerId = event.getActionIndex();
            // Uses index 1 when index 0 lifts, and index 0 otherwise.
            TouchState.setStartX(state, event.getX(activePointerId == 0 ? 1 : 0));
            TouchState.setStartY(state, event.getY(activePointerId == 0 ? 1 : 0));
            TouchState.getPoint1(state).set(
                    TouchState.getPreviousX(state),
                    TouchState.getPreviousY(state));
            // Angle fields reset to 10000 here, not to the 7 that reset uses.
            TouchState.setLastDistance(state, TouchState.clampDistance(state, 10000.0f));
            TouchState.setAngle(state, 10000.0f);
            TouchState.setStartAngle(state, 10000.0f);
        } else {
            reset(false);
            TouchState.setSecondaryDown(state, true);
        }
    }

    private void handleUp(@NonNull MotionEvent event) {
        // Up and cancel both clear everything, including the pointer id.
        reset(true);
    }

    private void handleMove(@NonNull MotionEvent event,
            @IntRange(from = -1, to = 1) int incomingId) {
        int pointerId = checkPointerId("ACTION_MOVE", incomingId);
        // Runs before either branch, on every move.
        TouchState.resetFrame(state);
        TouchState singleFingerState = state;
        // touch slop检测-双指
        if (TouchState.isAngleTurn(singleFingerState) &&
                pointerId == -1) {
            TouchState.commitDistance(singleFingerState);
            float x0 = event.getX(0), y0 = event.getY(0);
            float x1 = event.getX(1), y1 = event.getY(1);
            // Change in the summed coordinates, which is twice the midpoint's movement: stored
            // (0,0),(10,0) and now (2,0),(12,0) give 14 − 10 = 4, a midpoint shift of 2.
            float x_offset_diff = x0 + x1 - (TouchState.getPoint1(state).x +
                    TouchState.getPoint2(state).x);
            float y_offset_diff = y0 + y1 - (TouchState.getPoint1(state).y +
                    TouchState.getPoint2(state).y);
            float new_angle = getAngle(x0, y0, x1, y1);
            float new_distance = (float) (Math.sqrt((x0 - x1) * (x0 - x1) +
                    (y0 - y1) * (y0 - y1)));
            // filterPassed is set when either axis zigzags; angleTurn comes from the angle
            // history.
            if (filterEnabled) {
                boolean posOfZ_xGreaterThanZero = hasCoordinateTurn(xHistory, x_offset_diff);
                boolean posOfZ_yGreaterThanZero = hasCoordinateTurn(yHistory, y_offset_diff);
                TouchState.setFilterPassed(state, (posOfZ_xGreaterThanZero || posOfZ_yGreaterThanZero));
                TouchState.setAngleTurn(state, hasAngleTurn(angleHistory, new_angle));
            }
            // Both threshold flags stay set once reached until reset or handlePointerUp clears
            // them.
            if (!TouchState.isSlopExceeded(state)
                    && (Math.abs(TouchState.getAngle(state) - TouchState.getStartAngle(state))
                    >= touchSlop)) {   //双指移动阈值条件
                TouchState.setSlopExceeded(state, true);
            }
            // getAngleDelta wraps around the circle: 0.1 and 6.2 differ by 6.1 but give min(6.1,
            // 2π − 6.1) ≈ 0.18.
            if (!TouchState.isAngleExceeded(state)
                    && (Math.abs(getAngleDelta(TouchState.getXDelta(state),
                    TouchState.getYDelta(state))))
                    >= angleThreshold) {   //双指角度阈值条件
                TouchState.setAngleExceeded(state, true);
            }
            TouchState.setOffsetX(state, x_offset_diff);
            TouchState.setOffsetY(state, y_offset_diff);
            TouchState.setLastDistance(state, new_distance);
            TouchState.setAngle(state, new_angle);
            // Deltas stay at zero until their threshold flag is set, so movement below the
            // thresholds reports no change.
            if (TouchState.isSlopExceeded(state)) {
                TouchState.setAngleDelta(state, TouchState.getAngle(state) -
                        TouchState.getPrevAngle(state));
                TouchState.setMinDistance(state, TouchState.getAngle(state));
            } else {
                TouchState.setAngleDelta(state, 0f);
            }
            if (TouchState.isAngleExceeded(state)) {
                TouchState.setXDelta(state, TouchState.getXDelta(state) -
                        TouchState.getPrevDistance(state));
                TouchState.setAnchorAngle(state, TouchState.getXDelta(state));
            } else {
                TouchState.setXDelta(state, 0f);
            }
            // Stored so the next move's offsets are measured from this event.
            TouchState.getPoint1(state).set(x0, y0);
            TouchState.getPoint2(state).set(x1, y1);
        } else if (pointerId != -1 &&
                TouchState.isPendingUp(singleFingerState)) {
            // A tracked non-default pointer with a pending up loses focus.
            setFocusActive(false);
        } else {
            // touch slop检测-单指
            if (!TouchState.isFocusActive(singleFingerState)) {
                // A null callback skips the check, leaving focus inactive.
                if (callback != null) {
                    if (callback.check()) {
                        setFocusActive(true);
                    }
                }
            }
            float n_X_incoming_id, n_Y_incoming_id;
            // findPointerIndex gives -1 for an id not in the event; getX(-1) then throws, the
            // catch clears per-gesture fields, and the method returns without updating the frame.
            int index = event.findPointerIndex(pointerId);
            try {
                n_X_incoming_id = pointerId != -1 ?
                        event.getX(index) : event.getX();
                n_Y_incoming_id = pointerId != -1 ?
                        event.getY(index) : event.getY();
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "Try to focus parse on a finger up the screen.");
                reset(false);
                return;
            }
            // Offsets are measured from point1, which is moved to this event's position at the
            // end, so each value is a per-event delta.
            float x_offset_diff = n_X_incoming_id - TouchState.getPoint1(state).x;
            float y_offset_diff = n_Y_incoming_id - TouchState.getPoint1(state).y;
            float new_angle = getAngle(TouchState.getStartPoint(state).x, TouchState.getStartPoint(
                    state).y, n_X_incoming_id, n_Y_incoming_id);
            float new_distance = (float) (Math.sqrt((TouchState.getStartPoint(state).x -
                    n_X_incoming_id) * (TouchState.getStartPoint(state).x - n_X_incoming_id) +
                    (TouchState.getStartPoint(state).y - n_Y_incoming_id) *
                            (TouchState.getStartPoint(state).y - n_Y_incoming_id)));
            if (filterEnabled) {
                boolean posOfZ_xGreaterThanZero = hasCoordinateTurn(xHistory, x_offset_diff);
                boolean posOfZ_yGreaterThanZero = hasCoordinateTurn(yHistory, y_offset_diff);
                TouchState.setFilterPassed(state, (posOfZ_xGreaterThanZero ||
                        posOfZ_yGreaterThanZero));
            }
            // moved is set once either axis has shifted touchSlop from the previous position and
            // stays set until reset.
            if (!TouchState.isMoved(state) && ((Math.abs(n_X_incoming_id -
                    TouchState.getPreviousX(state)) >= touchSlop) ||
                    (Math.abs(n_Y_incoming_id - TouchState.getPreviousY(state)) >= touchSlop))) {
                TouchState.setMoved(state, true);
            }
            // Clears active once the pointer leaves the square of half-width currentSlop around
            // the focus point; with slop 8, focus (100,100) and pointer (105,109) give |9| ≥ 8, so
            // it is cleared.
            if (TouchState.isFocusActive(state) &&
                    ((Math.abs(n_X_incoming_id - TouchState.getFocusX(state)) >= currentSlop) ||
                    (Math.abs(n_Y_incoming_id - TouchState.getFocusY(state)) >= currentSlop))) {
                TouchState.setActive(state, false) ;
            }
            TouchState.setOffsetX(state, x_offset_diff);
            TouchState.setOffsetY(state, y_offset_diff);
            TouchState.setDistance(state, new_distance);
            TouchState.setAngleSnapshot(state, new_angle);
            TouchState.setAngleTurnDelta(state, (TouchState.getCurrentX(state) -
                    TouchState.getPrevX(state)));
            TouchState.setPrevDistance(state, TouchState.getCurrentX(state));
            TouchState.setFocusDeltaY(state, (TouchState.getCurrentY(state) -
                    TouchState.getPrevY(state)));
            TouchState.setFocusAngle(state, TouchState.getCurrentY(state));
            // Updated last so the offsets above used the previous position.
            TouchState.getPoint1(state).set(n_X_incoming_id, n_Y_incoming_id);
        }
    }

    /**
     * Smallest angular gap in radians; for inputs in [0, 2π) the result lies in [0, π].
     */
    public static float getAngleDelta(float a, float b) {
        float delta = Math.abs(a - b);
        return (float) Math.min(delta, 2 * Math.PI - delta);
    }

    public void setStartPoint(float startX, float startY) {
        TouchState.getStartPoint(state).set(startX, startY);
    }

    /**
     * 根据索引值解析触摸事件
     * @param event 触摸事件
     * @param pointId 索引Id
     * @return 触摸状态
     */
    public TouchState processEvent(MotionEvent event,
            @IntRange(from = -1, to = 1) int pointId) {
        // Actions not listed leave state unchanged, but it is still returned.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event, pointId);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event, pointId);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handlePointerDown(event, pointId);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event, pointId);
                break;
        }
        return state;
    }

    /**
     * When inactive, the focus coordinates become the fixed value -99999.97 instead of point1.
     */
    public void setFocusActive(boolean active) {
        TouchState.setActive(state, active);
        TouchState.setFocusX(state,
                active ? TouchState.getPoint1(state).x : -99999.97F);
        TouchState.setFocusY(state,
                active ? TouchState.getPoint1(state).y : -99999.97F);
    }

}
