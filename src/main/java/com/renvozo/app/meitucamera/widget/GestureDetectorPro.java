/*
 * Turns raw MotionEvents into taps, double taps, long presses, scrolls, flings, four-way swipes
 * and two-finger scale callbacks on a GestureListener. onTouchEvent is the single entry point: it
 * computes the centroid of the active pointers, feeds a shared VelocityTracker and the
 * ScaleGestureDetector, and routes each action to a handle method. Timed gestures run through
 * GestureHandler messages (show press, long press, reset tap), which are scheduled on down and
 * cancelled by movement, extra pointers or release. Flags such as isTapCandidate, isDownPending
 * and isSingleTapPending are set on down and read by later moves, ups and messages, so events must
 * arrive in order from one touch stream on the handler's thread.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
 * Also acts as its own ScaleGestureDetector listener, so scale callbacks can be filtered by the
 * pointer count recorded in onTouchEvent.
 */
public class GestureDetectorPro implements ScaleGestureDetector.OnScaleGestureListener {
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();  //长按时间
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();  //单击时间
    /**
     * Used both as the longest gap between a first up and a second down, and as the MSG_RESET_TAP
     * delay that confirms a single tap.
     */
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();  //双击时间

    /**
     * These are private copies made by replaceEvent, because the framework may recycle the event
     * passed to onTouchEvent. Delayed messages and the next press's double-tap check read them
     * later.
     */
    private MotionEvent currentDownEvent;
    private MotionEvent previousUpEvent;
    private MotionEvent previousDownEvent;
    private MotionEvent currentUpEvent;
    /**
     * Only a long press sets this, so onTouchEnd fires at the release that ends a long press.
     */
    private boolean shouldNotifyUp = false;
    /**
     * isDownPending is true from down until up; MSG_RESET_TAP reads it to choose between
     * confirming a tap now and deferring the confirmation to release.
     */
    private boolean isTapCandidate, isDownPending, isDoubleTapCandidate, isSingleTapPending, isLongPressed, isDoubleTapEnabled;
    private boolean hasDown = false;
    private boolean isInteractive = false;
    /**
     * downX and downY anchor the slop and fling-distance tests. lastX and lastY hold the centroid
     * at the last reported scroll, so each scroll delta covers the distance since the previous
     * report.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Squared minimum fling travel in raw pixels (50 px), compared with the squared centroid
     * displacement in handleUp; it is not scaled by screen density.
     */
    private float minFlingDistanceSquare = 50 * 50;
    @NonNull
    private PointF focusPoint = new PointF();
    /**
     * The slops are squared so they can be compared with squared distances without taking a square
     * root.
     */
    private int touchSlopSquare, doubleTapTouchSlopSquare, doubleTapSlopSquare, minFlingVelocity, maxFlingVelocity;

    private GestureListener listener;
    private final Handler handler;
    private VelocityTracker velocityTracker;
    private boolean isLongPressEnabled = true;
    private int pointerCount;
    /**
     * Delay after the event's down time before MSG_LONG_PRESS; it defaults to the system
     * long-press timeout.
     */
    private int longPressDelay = longPressTimeout;
    /**
     * Degree limits used by dispatchFlingByAngle. With all four at 45, each swipe sector is 90
     * degrees wide and neighbouring sectors meet at their shared edges.
     */
    private float angleLowerBound = 45;
    private float angleUpperBound = 45;
    private float angleSideBound = 45;
    private float angleSpan = 45;
    /**
     * Cleared when onPointerCheck claims a long press, which suppresses the single-tap
     * confirmation at release.
     */
    private boolean isTapAllowed = true;
    private ScaleGestureDetector scaleDetector;

    public interface GestureListener {

        boolean onSingleTap(MotionEvent e);

        /**
         * Called from handleDown when the new down falls within the double-tap time and distance
         * of the previous tap.
         */
        boolean onDoubleTapCheck(MotionEvent previousDown, MotionEvent previousUp, MotionEvent currentDown);

        void onSingleTapConfirmed(MotionEvent previousDown, MotionEvent previousUp);

        void onCancelGesture(PointF focusPoint, MotionEvent event);

        boolean onDown(MotionEvent e);

        boolean onSingleTapUp(MotionEvent previousDown, MotionEvent previousUp);

        void onShowPress(MotionEvent e);

        boolean onScroll(MotionEvent previousMotion, MotionEvent currentMotion, float distanceX, float distanceY);

        boolean onScrollMove(MotionEvent previousMotion, MotionEvent currentMotion, float distanceX, float distanceY);

        boolean onFling(MotionEvent previousMotion, MotionEvent currentMotion, float velocityX, float velocityY);

        boolean onSwipeRight(MotionEvent previousMotion, MotionEvent currentMotion, float velocityX, float velocityY);

        boolean onSwipeLeft(MotionEvent previousMotion, MotionEvent currentMotion, float velocityX, float velocityY);

        boolean onSwipeUp(MotionEvent previousMotion, MotionEvent currentMotion, float velocityX, float velocityY);

        boolean onSwipeDown(MotionEvent previousMotion, MotionEvent currentMotion, float velocityX, float velocityY);

        boolean onPointerDown(MotionEvent event);

        boolean onPointerUp(MotionEvent event);

        boolean onPointerEnd(MotionEvent event);

        /**
         * Forwarded from the scale detector only when exactly two pointers were present in the
         * latest event.
         */
        boolean onScale2(GestureDetectorPro detector);

        boolean onScaleBegin2(GestureDetectorPro detector);

        void onScaleEnd2(GestureDetectorPro detector);

        boolean onTouchEnd(MotionEvent event);

        boolean onPointerCheck(MotionEvent event);
    }

    /**
     * Needs a thread with a Looper, because GestureHandler binds to the current thread's looper.
     * Throws on a null context or a null listener.
     */
    public GestureDetectorPro(Context context, GestureListener listener) {
        if (context == null) {
            throw new RuntimeException("Invoke GestureDetectorPro(Context, OnGestureListener)" + " with null Context.");
        }
        if (listener == null) {
            throw new RuntimeException("Invoke GestureDetectorPro(Context, OnGestureListener)" + " with null OnGestureListener.");
        }
        handler = new GestureHandler(this);
        scaleDetector = new ScaleGestureDetector(context, this);
        this.listener = listener;
        this.isDoubleTapEnabled = true;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        // The double-tap touch slop reuses the plain touch slop, while the distance allowed
        // between two taps uses the separate double-tap slop.
        int doubleTapSlop = configuration.getScaledTouchSlop();
        int doubleTapSlopDist = configuration.getScaledDoubleTapSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapTouchSlopSquare = doubleTapSlop * doubleTapSlop;
        this.doubleTapSlopSquare = doubleTapSlopDist * doubleTapSlopDist;
    }

    /**
     * 设置长按后是否继续处理移动事件
     *
     * @param enabled isLongPressEnabled
     */
    public void setLongPressEnabled(boolean enabled) {
        isLongPressEnabled = enabled;
    }

    // calculate the included angle between object vector and y-axis in degree
    private float calculateAngle(float startX, float startY, float endX, float endY) {
        // Screen y grows downward, so 0 degrees points straight up; results run clockwise to +180
        // (straight down) and counter-clockwise to -180. asin only covers -90 to 90, so the
        // branches mirror the lower half: (1,-1) gives 45, (1,1) gives 180-45=135, and (-1,1)
        // gives -180-(-45)=-135.
        float x = endX - startX, y = endY - startY;
        double ratio = x / Math.sqrt(x * x + y * y);
        double ar = Math.asin(ratio);
        float angle = (float) (ar * 180 / Math.PI);
        // A zero-length vector computes 0/0; that case returns 0, the same as pointing up.
        if (Float.isNaN(angle)) {
            return 0;
        }
        if (x >= 0 && y <= 0 || x <= 0 && y <= 0) {
            return angle;
        } else if (x <= 0 && y >= 0) {
            return -180 - angle;
        } else if (x >= 0 && y >= 0) {
            return 180 - angle;
        }
        return 0;
    }

    private PointF calculateCentroid(int action, MotionEvent event) {
        PointF focus = new PointF();
        // On a pointer-up the lifting pointer is still in the event, so it is skipped and the
        // divisor is reduced. Example: pointers at (0,0), (100,0) and (50,90), with index 2
        // lifting, give a centroid of (50,0).
        boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        int skipIndex = pointerUp ? event.getActionIndex() : -1;
        float sumX = 0.0f, sumY = 0.0f;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        int div = pointerUp ? count - 1 : count;
        focus.set(sumX / div, sumY / div);
        return focus;
    }

    /**
     * Recycles the detector's old copy and returns a new copy that the detector owns.
     */
    private MotionEvent replaceEvent(MotionEvent event, MotionEvent motionEvent) {
        if (event != null) {
            event.recycle();
        }
        return MotionEvent.obtain(motionEvent);
    }

    /**
     * Called on cancel. It relies on onTouchEvent having obtained the tracker before dispatching
     * the event.
     */
    private void resetTracking() {
        handler.removeMessages(MSG_SHOW_PRESS);
        handler.removeMessages(MSG_LONG_PRESS);
        handler.removeMessages(MSG_RESET_TAP);
        velocityTracker.recycle();
        velocityTracker = null;
        isDownPending = false;
        isTapCandidate = false;
        isDoubleTapCandidate = false;
        isLongPressed = false;
        if (isSingleTapPending) {
            isSingleTapPending = false;
        }
    }

    private void cancelGesture(PointF focusPoint, MotionEvent event) {
        listener.onCancelGesture(focusPoint, event);
        resetTracking();
    }

    /**
     * handleUp passes the current down and up copies, so the angle runs from the down point to the
     * release point. Each sector is checked on its own, so a vector at exactly 45 degrees fires
     * both onSwipeRight and onSwipeUp. Example: a move of (100,-10) gives about 84 degrees, which
     * falls only in 45..135, so only onSwipeRight runs.
     */
    private boolean dispatchFlingByAngle(@NonNull MotionEvent previousUpEvent, @NonNull MotionEvent currentUpEvent, float velocityX, float velocityY) {
        boolean result = false;
        float angle = calculateAngle(previousUpEvent.getX(), previousUpEvent.getY(), currentUpEvent.getX(), currentUpEvent.getY());
        if (angle >= angleLowerBound && angle <= (90 + angleSpan)) {
            result |= listener.onSwipeRight(previousUpEvent, currentUpEvent, velocityX, velocityY);
        }
        if (angle <= (angleUpperBound - 90) && angle >= (-90 - angleUpperBound)) {
            result |= listener.onSwipeLeft(previousUpEvent, currentUpEvent, velocityX, velocityY);
        }
        if (angle <= (-180 + angleSideBound) || angle >= (180 - angleSideBound)) {
            result |= listener.onSwipeDown(previousUpEvent, currentUpEvent, velocityX, velocityY);
        }
        if (angle <= angleSpan && angle >= (-angleSpan)) {
            result |= listener.onSwipeUp(previousUpEvent, currentUpEvent, velocityX, velocityY);
        }
        return result;
    }

    /**
     * Compares the second down with the first down's position, not the first up's, using
     * integer-truncated coordinates. Example: downs at (100,100) and (110,105) give 100+25=125,
     * which passes if the double-tap slop exceeds 11 px. A negative time gap, or one longer than
     * doubleTapTimeout, fails.
     */
    private boolean isDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (!isDoubleTapCandidate) return false;
        long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if (deltaTime > (long) doubleTapTimeout || deltaTime < 0L) return false;
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare;
    }

    /**
     * Runs from MSG_LONG_PRESS. The press stops being a tap candidate, isSingleTapPending sends
     * the coming up to onSingleTapConfirmed, and shouldNotifyUp makes that up also call
     * onTouchEnd. If onPointerCheck returns true, the tap is suppressed and the pending reset-tap
     * message is dropped, so that message cannot confirm a tap either.
     */
    private void handleLongPress() {
        isTapCandidate = false;
        isLongPressed = false;
        isSingleTapPending = true;
        shouldNotifyUp = true;
        isTapAllowed = !listener.onPointerCheck(currentDownEvent);
        if (!isTapAllowed) {
            handler.removeMessages(MSG_RESET_TAP);
        }
    }

    /**
     * Moving the anchors to the new centroid keeps the jump caused by the extra finger from being
     * reported as a scroll. The bitwise | ensures both onPointerDown and onSingleTap run.
     */
    private boolean handlePointerDown(PointF focusPoint, MotionEvent event) {
        lastY = downY = focusPoint.y;
        lastX = downX = focusPoint.x;
        boolean result = listener.onPointerDown(event)
                | listener.onSingleTap(event);
        clearMessages();
        // hasDown takes isInteractive's value, and hasDown decides whether the final up may test
        // for a fling.
        hasDown = isInteractive;
        return result;
    }

    private void clearMessages() {
        handler.removeMessages(MSG_SHOW_PRESS);
        handler.removeMessages(MSG_LONG_PRESS);
        handler.removeMessages(MSG_RESET_TAP);
        isTapCandidate = false;
        isDoubleTapCandidate = false;
        isLongPressed = false;
        if (isSingleTapPending) {
            isSingleTapPending = false;
        }
    }

    private boolean handlePointerUp(PointF focusPoint, MotionEvent event) {
        downX = lastX = focusPoint.x;
        downY = lastY = focusPoint.y;
        // Velocities are in pixels per second, capped at maxFlingVelocity; the anchors above move
        // to the centroid of the pointers that remain.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        float velocityX = velocityTracker.getXVelocity(id);
        float velocityY = velocityTracker.getYVelocity(id);
        // If the lifting pointer moved against any remaining pointer (a negative dot product, as
        // in a pinch), the tracker is cleared. This stops the last finger's release from
        // inheriting the pinch velocity as a fling.
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != index) {
                int nextId = event.getPointerId(i);
                float sd = velocityX * velocityTracker.getXVelocity(nextId)
                        + velocityY * velocityTracker.getYVelocity(nextId);
                if (sd < 0.0f) {
                    velocityTracker.clear();
                    break;
                }
            }
        }
        return listener.onPointerUp(event);
    }

    private boolean handleDown(PointF focusPoint, MotionEvent event) {
        downX = lastX = focusPoint.x;
        downY = lastY = focusPoint.y;
        // The down is copied before any listener call so that MSG_SHOW_PRESS and MSG_LONG_PRESS
        // can read it later.
        currentDownEvent = replaceEvent(currentDownEvent, event);
        boolean always = listener.onDown(event) | listener.onSingleTap(event);
        // A pending MSG_RESET_TAP means the previous tap's double-tap window is still open. It is
        // removed either way, so that tap is not confirmed as a single tap; if this press is not a
        // double tap, a fresh window starts for it.
        boolean hasTapMessage = handler.hasMessages(MSG_RESET_TAP);
        if (hasTapMessage) handler.removeMessages(MSG_RESET_TAP);
        if (currentDownEvent != null
                && previousUpEvent != null
                && hasTapMessage
                && isDoubleTap(previousDownEvent, previousUpEvent, event)) {
            always |= listener.onDoubleTapCheck(previousDownEvent, previousUpEvent, currentDownEvent);
        } else {
            handler.sendEmptyMessageDelayed(MSG_RESET_TAP, doubleTapTimeout);
        }
        // previousDownEvent keeps a copy of its own, so it stays readable when the next down
        // replaces, and recycles, currentDownEvent.
        this.previousDownEvent = replaceEvent(previousDownEvent, currentDownEvent);

        isTapCandidate = true;
        isDoubleTapCandidate = true;
        isDownPending = true;
        isSingleTapPending = false;
        isLongPressed = false;
        hasDown = true;
        isTapAllowed = true;

        // The long press is timed from the event's down time, so delivery delay does not lengthen
        // it; the constructor sets isDoubleTapEnabled to true.
        if (isDoubleTapEnabled) {
            handler.removeMessages(MSG_LONG_PRESS);
            handler.sendEmptyMessageAtTime(MSG_LONG_PRESS, currentDownEvent.getDownTime() + (long) longPressDelay);
        }
        if (currentDownEvent != null) {
            handler.sendEmptyMessageAtTime(MSG_SHOW_PRESS, currentDownEvent.getDownTime() + (long) tapTimeout);
        }
        return always;
    }

    private boolean handleUp(PointF focusPoint, MotionEvent event) {
        currentUpEvent = replaceEvent(currentUpEvent, event);
        isDownPending = false;
        boolean result = false;
        // Exactly one outcome is chosen: a tap pending after a long press is confirmed unless
        // onPointerCheck blocked it; a press that was still a tap candidate when MSG_RESET_TAP
        // fired during the hold is confirmed now; otherwise a fling is tested.
        if (isSingleTapPending) {
            if (isTapAllowed) listener.onSingleTapConfirmed(currentDownEvent, currentUpEvent);
            else handler.removeMessages(MSG_RESET_TAP);
            isSingleTapPending = false;
        } else if (isTapCandidate && isLongPressed) {
            listener.onSingleTapConfirmed(currentDownEvent, currentUpEvent);
        } else if (hasDown) {
            int deltaX = (int) (focusPoint.x - downX);
            int deltaY = (int) (focusPoint.y - downY);
            final VelocityTracker velocityTracker = this.velocityTracker;
            final int pointerId = event.getPointerId(0);

            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            final float velocityY = velocityTracker.getYVelocity(pointerId);
            final float velocityX = velocityTracker.getXVelocity(pointerId);
            // A fling needs both travel and speed. Moving the centroid 60 px right gives 3600 >
            // 2500, and then either velocity component must exceed the scaled minimum.
            if (deltaX * deltaX + deltaY * deltaY > minFlingDistanceSquare && (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity)) {
                result |= listener.onFling(currentDownEvent, event, velocityX, velocityY);
                result |= dispatchFlingByAngle(currentDownEvent, currentUpEvent, velocityX, velocityY);
            }
        }
        previousUpEvent = currentUpEvent;
        // The tracker is released after each gesture; onTouchEvent obtains a new one on the next
        // event.
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
        isLongPressed = false;
        handler.removeMessages(MSG_SHOW_PRESS);
        handler.removeMessages(MSG_LONG_PRESS);
        // onSingleTapUp fires when the press never left the touch slop and no long press cleared
        // the candidate flag.
        if (isTapCandidate) result = listener.onSingleTapUp(currentDownEvent, currentUpEvent);
        if (shouldNotifyUp) {
            result |= listener.onTouchEnd(currentUpEvent);
            shouldNotifyUp = false;
        }
        result |= listener.onPointerEnd(event);
        return result;
    }

    private boolean handleMove(PointF focusPoint, MotionEvent event) {
        // Moves are ignored after a long press when setLongPressEnabled(false) was called. Deltas
        // are last minus current, so moving right or down gives negative values.
        if (isSingleTapPending && !isLongPressEnabled) return false;
        float deltaX = lastX - focusPoint.x;
        float deltaY = lastY - focusPoint.y;
        boolean result = false;
        // While the press is still a tap candidate, scrolling starts only once the centroid leaves
        // the touch slop around the down point. That first scroll cancels the pending tap,
        // show-press and long-press messages.
        if (isTapCandidate) {
            int deltaX2 = (int) (focusPoint.x - downX);
            int deltaY2 = (int) (focusPoint.y - downY);
            int multiply = deltaX2 * deltaX2 + deltaY2 * deltaY2;
            if (multiply > this.touchSlopSquare) {
                boolean result2 = listener.onScroll(currentDownEvent, event, deltaX, deltaY);
                result = result2;
                if (event.getPointerCount() == 1) {
                    result = result2 | listener.onScrollMove(currentDownEvent, event, deltaX, deltaY);
                }
                lastX = focusPoint.x;
                lastY = focusPoint.y;
                isTapCandidate = false;
                handler.removeMessages(MSG_RESET_TAP);
                handler.removeMessages(MSG_SHOW_PRESS);
                handler.removeMessages(MSG_LONG_PRESS);
            }
            // Moving past the double-tap touch slop rules this press out as the first half of a
            // double tap, even if no scroll was reported.
            if (multiply > doubleTapTouchSlopSquare) {
                isDoubleTapCandidate = false;
            }
        } else if (Math.abs(deltaX) >= 1.0F || Math.abs(deltaY) >= 1.0F) {
            boolean result2 = listener.onScroll(currentDownEvent, event, deltaX, deltaY);
            result = result2;
            if (event.getPointerCount() == 1) {
                result = result2 | listener.onScrollMove(currentDownEvent, event, deltaX, deltaY);
            }
            lastX = focusPoint.x;
            lastY = focusPoint.y;
        }
        return result;
    }

    public boolean onTouchEvent(MotionEvent event) {
        pointerCount = event.getPointerCount();
        int action = event.getAction();
        PointF focusPoint = calculateCentroid(action, event);
        this.focusPoint.set(focusPoint);
        // The tracker is fed before dispatch so that handlers computing velocity include this
        // event. The scale detector always receives the event, and its result is combined with the
        // handler's result.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        boolean result = false;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
                result = handlePointerUp(focusPoint, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                result = handlePointerDown(focusPoint, event);
                break;
            case MotionEvent.ACTION_DOWN:
                result = handleDown(focusPoint, event);
                break;
            case MotionEvent.ACTION_MOVE:
                result = handleMove(focusPoint, event);
                break;
            case MotionEvent.ACTION_UP:
                result = handleUp(focusPoint, event);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelGesture(focusPoint, event);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                // ignore action
                break;
        }
        return result | scaleDetector.onTouchEvent(event);
    }

    /**
     * Message codes for GestureHandler; any other code makes handleMessage throw.
     */
    private static final int MSG_SHOW_PRESS = 1;
    private static final int MSG_LONG_PRESS = 2;
    private static final int MSG_RESET_TAP = 3;

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // pointerCount comes from the latest onTouchEvent, so with three fingers down, scale
        // callbacks are dropped and this returns false.
        if (pointerCount == 2 && listener.onScale2(this)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        if (pointerCount == 2 && listener.onScaleBegin2(this)) {
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        if (pointerCount == 2) {
            listener.onScaleEnd2(this);
        }
    }

    /**
     * Holds the detector weakly so that pending delayed messages do not keep it alive; a message
     * that arrives after the detector is collected is ignored.
     */
    private static class GestureHandler extends Handler {
        private WeakReference<GestureDetectorPro> outer;

        GestureHandler(GestureDetectorPro gestureDetector) {
            outer = new WeakReference<>(gestureDetector);
        }

        @Override
        public void handleMessage(Message msg) {
            GestureDetectorPro gestureDetector = outer.get();
            if (gestureDetector == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_PRESS:
                    gestureDetector.listener.onShowPress(gestureDetector.currentDownEvent);
                    break;
                case MSG_LONG_PRESS:
                    gestureDetector.handleLongPress();
                    break;
                case MSG_RESET_TAP:
                    if (gestureDetector.listener != null) {
                        // The reset-tap timeout confirms a single tap only if the finger is
                        // already up. If it is still down, the press is marked so that handleUp
                        // confirms it at release.
                        if (!gestureDetector.isDownPending) {
                            gestureDetector.listener.onSingleTapConfirmed(gestureDetector.currentDownEvent, gestureDetector.currentUpEvent);
                        } else {
                            gestureDetector.isLongPressed = true;
                        }
                    }
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
}
