/*
 * Turns the raw MotionEvent stream passed to onTouchEvent into higher-level callbacks on an
 * OnGestureListener: finger down and up, tap, single and double tap, show press, long press and
 * its release, scroll, fling with a direction split, and two-finger pinch through a wrapped
 * ScaleGestureDetector. onTouchEvent averages the pointers into a focus point, feeds a
 * VelocityTracker, then routes each action to one of the onAction handlers. Those handlers share
 * tap-region, long-press and fling flags plus copies of the latest down and up events. Time-based
 * gestures are posted at ACTION_DOWN as messages to an inner Handler that calls back into the
 * detector. Moving past the slop, adding a finger, lifting or cancelling removes those messages,
 * and the Handler runs on the Looper of the thread that constructs the detector.
 */
package com.renvozo.library.camera.util;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
 * 用于分析触摸屏事件，检测不同的手势动作，通知监听器进行处理。
 */
@Keep
@SuppressWarnings({"unused", "WeakerAccess"})
public class MTGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
    // Angular tolerances, in degrees, that size the four fling direction bands tested in
    // dispatchDirectionFling; with all four at 45 the bands meet at the diagonals.
    private static final float DEFAULT_VALID_DEGREE_OF_BOTTOM_TO_TOP = 45f;
    private static final float DEFAULT_VALID_DEGREE_OF_LEFT_TO_RIGHT = 45f;
    private static final float DEFAULT_VALID_DEGREE_OF_RIGHT_TO_LEFT = 45f;
    private static final float DEFAULT_VALID_DEGREE_OF_TOP_TO_BOTTOM = 45f;
    // Starting value for both the scroll and the single-tap permission after a long press;
    // dispatchLongPress overwrites both each time it runs.
    private static final boolean DEFAULT_IS_ENABLE_FILING_AND_SCROLL_WHEN_LONG_PRESS = true;
    // Squared minimum distance of 50 pixels that the focus must travel between down and up before
    // onActionUp considers a fling; kept squared so it compares with a sum of squares without a
    // square root.
    private static final float DEFAULT_FLING_SLOP_SQUARE = 50 * 50f;
    // System timeouts read once when the class loads and used as message delays: show press after
    // TAP_TIMEOUT, tap confirmation after DOUBLE_TAP_TIMEOUT, and long press after
    // LONG_PRESS_TIMEOUT unless overridden.
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    // Lower limit for the gap between the first up and the second down in isConsideredDoubleTap;
    // with 0 only a negative gap is rejected.
    private static final int DOUBLE_TAP_MIN_TIME = 0;

    // Message codes for DetectorHandler; any other code reaching handleMessage throws.
    private static final int MSG_SHOW_PRESS = 1;
    private static final int MSG_LONG_PRESS = 2;
    private static final int MSG_TAP = 3;

    private OnGestureListener mOnGestureListener;
    private Handler mHandler;
    private ScaleGestureDetector mScaleGestureDetector;
    // Average position of the pointers in the latest event, excluding a pointer that is being
    // lifted; exposed through getFocusX and getFocusY.
    @NonNull
    private PointF mCurrentFocus;

    // Squares of the scaled slops from ViewConfiguration, set in the constructor; the touch slop
    // and the double-tap touch slop both come from getScaledTouchSlop, so the two tap regions in
    // onActionMove end at the same distance.
    private int mDoubleTapTouchSlopSquare;
    private int mTouchSlopSquare;
    private int mDoubleTapSlopSquare;
    // Fling velocity limits in pixels per second: the maximum caps computeCurrentVelocity, and the
    // minimum must be exceeded on at least one axis for a fling.
    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;

    /**
     * Whether a fling is allowed after a second finger went down.
     */
    private boolean mIsMultipleFlingEnabled;

    /**
     * Long press timeout.
     */
    private int mLongPressTimeout = LONG_PRESS_TIMEOUT;

    private float mValidDegreeOfLeftToRight = DEFAULT_VALID_DEGREE_OF_LEFT_TO_RIGHT;
    private float mValidDegreeOfRightToLeft = DEFAULT_VALID_DEGREE_OF_RIGHT_TO_LEFT;
    private float mValidDegreeOfTopToBottom = DEFAULT_VALID_DEGREE_OF_TOP_TO_BOTTOM;
    private float mValidDegreeOfBottomToTop = DEFAULT_VALID_DEGREE_OF_BOTTOM_TO_TOP;

    private boolean mIsLongPressEnabled;

    // mInLongPress is cleared by up, cancel or a second finger; mIsInLongPress is cleared only in
    // onActionUp, so onLongPressUp still fires at the final up even after a second finger
    // interrupted the press.
    private boolean mInLongPress;

    private boolean mIsInLongPress = false;

    // True from down until the focus moves beyond the touch slop, a long press fires or taps are
    // cancelled; onTap fires at up only while it holds.
    private boolean mAlwaysInTapRegion;

    // Like mAlwaysInTapRegion but not reset at up, so at the next down it tells
    // isConsideredDoubleTap whether the previous gesture stayed in place.
    private boolean mAlwaysInBiggerTapRegion;

    // Set at down and replaced by mIsMultipleFlingEnabled when a second finger lands, so a fling
    // after a multi-finger phase needs that option.
    private boolean mCanFling = false;

    // Private copies obtained with MotionEvent.obtain, because the event passed to onTouchEvent
    // may be reused by the system after dispatch; delayed messages and later callbacks read these
    // copies.
    private MotionEvent mCurrentDownEvent;

    private MotionEvent mCurrentUpEvent;

    private MotionEvent mPreviousDownEvent;

    private MotionEvent mPreviousUpEvent;

    /**
     * True when the user is still touching the screen.
     */
    private boolean mStillDown;

    // Set when MSG_TAP fires while the finger is still down, so onActionUp delivers the single tap
    // instead; cleared at down, at up, by long press and by tap cancellation.
    private boolean mDeferConfirmSingleTap;

    // Set from the negated result of onLongPress: when the listener consumes the long press, moves
    // stop producing scrolls and the pending or final single tap is dropped.
    private boolean mScrollabledWhenLongPressed = DEFAULT_IS_ENABLE_FILING_AND_SCROLL_WHEN_LONG_PRESS;

    private boolean mPressableWhenLongPressed = DEFAULT_IS_ENABLE_FILING_AND_SCROLL_WHEN_LONG_PRESS;

    private float mFlingSlopSquare = DEFAULT_FLING_SLOP_SQUARE;

    // mLastFocus is the focus at the last reported scroll and gives the scroll delta; mDownFocus
    // is the focus at the last pointer change and gives the tap-region and fling distances. Both
    // are reset whenever the pointer count changes, so the jump of the average does not read as
    // movement.
    private float mLastFocusX;
    private float mLastFocusY;
    private float mDownFocusX;
    private float mDownFocusY;

    // Boolean results from the touch-driven callbacks feed the value onTouchEvent returns; the
    // result of onLongPress instead decides whether scrolling and the single tap continue after
    // the long press.
    @Keep
    public interface OnGestureListener {
        /**
         * Notified when a cancel event has occurred.
         *
         * @param focus 多指点触摸焦点
         * @param event 系统触发事件源
         */
        @Keep
        void onCancel(PointF focus, MotionEvent event);

        /**
         * Called from onActionDown with the earlier gesture's down event, its up event and then
         * the new down event, in that order; the earlier down copy is recycled right after this
         * call returns.
         */
        @Keep
        boolean onDoubleTap(MotionEvent secondTapDown, MotionEvent firstTapUp, MotionEvent secondTapUp);

        @Keep
        boolean onDown(MotionEvent e);

        /**
         * Called from onActionUp with the down copy and the raw up event, velocities in pixels per
         * second, before the directional callbacks.
         */
        @Keep
        boolean onFling(MotionEvent firstDown, MotionEvent fling, float initVelocityX, float initVelocityY);

        /**
         * The four directional flings get the down and up copies; more than one may fire for a
         * fling lying exactly on a band edge.
         */
        @Keep
        boolean onFlingFromBottomToTop(MotionEvent firstDown, MotionEvent fling, float initVelocityX, float initVelocityY);

        @Keep
        boolean onFlingFromLeftToRight(MotionEvent firstDown, MotionEvent fling, float initVelocityX, float initVelocityY);

        @Keep
        boolean onFlingFromRightToLeft(MotionEvent firstDown, MotionEvent fling, float initVelocityX, float initVelocityY);

        @Keep
        boolean onFlingFromTopToBottom(MotionEvent firstDown, MotionEvent fling, float initVelocityX, float initVelocityY);

        /**
         * Fired from the Handler once the press lasts the long-press timeout without leaving the
         * tap region; returning true suppresses later scrolls and the single tap of this gesture.
         */
        @Keep
        boolean onLongPress(MotionEvent e);

        @Keep
        boolean onLongPressUp(MotionEvent e);

        /**
         * Major calls fire on ACTION_DOWN and ACTION_UP, minor ones on ACTION_POINTER_DOWN and
         * ACTION_POINTER_UP.
         */
        @Keep
        boolean onMajorFingerDown(MotionEvent event);

        @Keep
        boolean onMajorFingerUp(MotionEvent event);

        /**
         * Fired alongside onScroll only when exactly one pointer is down; distances are the
         * previous focus minus the current one, so moving right gives a negative distanceX.
         */
        @Keep
        boolean onMajorScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY);

        @Keep
        boolean onMinorFingerDown(MotionEvent event);

        @Keep
        boolean onMinorFingerUp(MotionEvent event);

        /**
         * Passed on only while exactly two pointers are down; the detector argument exposes the
         * span and scale getters.
         */
        @Keep
        boolean onPinch(MTGestureDetector detector);

        @Keep
        boolean onPinchBegin(MTGestureDetector detector);

        @Keep
        void onPinchEnd(MTGestureDetector detector);

        @Keep
        boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY);

        /**
         * Posted for TAP_TIMEOUT after down and receives the down copy.
         */
        @Keep
        void onShowPress(MotionEvent showPressEvent);

        /**
         * Receives the down and up copies of one gesture: from the Handler when DOUBLE_TAP_TIMEOUT
         * after the down passes with the finger already lifted, or from onActionUp when that
         * timeout passed while still pressed or after an unconsumed long press.
         */
        @Keep
        void onSingleTap(MotionEvent firstTapUp, MotionEvent secondTapUp);

        /**
         * Fired at up when the gesture never left the tap region, even if a double tap was just
         * reported on this gesture's down.
         */
        @Keep
        boolean onTap(MotionEvent down, MotionEvent up);
    }

    // Every method returns false or does nothing, so a subclass overrides only the callbacks it
    // needs.
    @Keep
    public static class SimpleOnGestureListener implements OnGestureListener {

        @Override
        @Keep
        public void onCancel(PointF focus, MotionEvent event) {

        }

        @Override
        @Keep
        public boolean onDoubleTap(MotionEvent firstPointerDownEvent, MotionEvent firstPointerUpEvent, MotionEvent secondPointerUpEvent) {
            return false;
        }

        @Override
        @Keep
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        @Keep
        public boolean onFling(MotionEvent firstPointerDownEvent, MotionEvent secondPointerUpEvent, float initVelocityX, float initVelocityY) {
            return false;
        }

        @Override
        @Keep
        public boolean onFlingFromBottomToTop(MotionEvent firstPointerDownEvent, MotionEvent secondPointerUpEvent, float initVelocityX, float initVelocityY) {
            return false;
        }

        @Override
        @Keep
        public boolean onFlingFromLeftToRight(MotionEvent firstPointerDownEvent, MotionEvent secondPointerUpEvent, float initVelocityX, float initVelocityY) {
            return false;
        }

        @Override
        @Keep
        public boolean onFlingFromRightToLeft(MotionEvent firstPointerDownEvent, MotionEvent secondPointerUpEvent, float initVelocityX, float initVelocityY) {
            return false;
        }

        @Override
        public boolean onFlingFromTopToBottom(MotionEvent firstPointerDownEvent, MotionEvent secondPointerUpEvent, float initVelocityX, float initVelocityY) {
            return false;
        }

        @Override
        @Keep
        public boolean onLongPress(MotionEvent e) {
            return false;
        }

        @Override
        @Keep
        public boolean onLongPressUp(MotionEvent e) {
            return false;
        }

        @Override
        @Keep
        public boolean onMajorFingerDown(MotionEvent event) {
            return false;
        }

        @Override
        @Keep
        public boolean onMajorFingerUp(MotionEvent event) {
            return false;
        }

        @Override
        @Keep
        public boolean onMajorScroll(MotionEvent currentFocusEvent, MotionEvent previousFocusEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        @Keep
        public boolean onMinorFingerDown(MotionEvent event) {
            return false;
        }

        @Override
        @Keep
        public boolean onMinorFingerUp(MotionEvent event) {
            return false;
        }

        @Override
        @Keep
        public boolean onPinch(MTGestureDetector detector) {
            return false;
        }

        @Override
        @Keep
        public boolean onPinchBegin(MTGestureDetector detector) {
            return false;
        }

        @Override
        @Keep
        public void onPinchEnd(MTGestureDetector detector) {

        }

        @Override
        @Keep
        public boolean onScroll(MotionEvent currentFocusEvent, MotionEvent previousFocusEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        @Keep
        public void onShowPress(MotionEvent e) {
            // No-op
        }

        @Override
        @Keep
        public void onSingleTap(MotionEvent firstTapUp, MotionEvent secondTapUp) {

        }

        @Override
        @Keep
        public boolean onTap(MotionEvent firstPointerDownEvent, MotionEvent firstPointerUpEvent) {
            return false;
        }
    }

    // Holds the detector through a WeakReference, so pending delayed messages do not keep it
    // reachable; a message arriving after the detector was collected is dropped.
    private static class DetectorHandler extends Handler {
        private WeakReference<MTGestureDetector> detectorRef;

        DetectorHandler(MTGestureDetector detector) {
            super();
            detectorRef = new WeakReference<>(detector);
        }

        @Override
        public void handleMessage(Message msg) {
            MTGestureDetector detector = detectorRef.get();
            if (detector == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_PRESS:
                    detector.mOnGestureListener.onShowPress(detector.mCurrentDownEvent);
                    break;
                case MSG_LONG_PRESS:
                    detector.dispatchLongPress();
                    break;
                case MSG_TAP:
                    if (detector.mOnGestureListener != null) {
                        // A finger still down means the tap may yet become a long press or scroll,
                        // so confirmation is left to onActionUp through mDeferConfirmSingleTap.
                        if (!detector.mStillDown) {
                            detector.mOnGestureListener.onSingleTap(detector.mCurrentDownEvent, detector.mCurrentUpEvent);
                        } else {
                            detector.mDeferConfirmSingleTap = true;
                        }
                    }
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    // Both arguments are required and a null one throws RuntimeException; the Handler created here
    // uses the calling thread's Looper, which the timed gestures depend on.
    @Keep
    public MTGestureDetector(Context context, OnGestureListener listener) {
        mCurrentFocus = new PointF();
        if (context == null) {
            throw new RuntimeException("Invoke MTGestureDetector(Context, OnGestureListener) with null Context.");
        }
        if (listener == null) {
            throw new RuntimeException("Invoke MTGestureDetector(Context, OnGestureListener) with null OnGestureListener.");
        }
        mHandler = new DetectorHandler(this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        mOnGestureListener = listener;
        mIsLongPressEnabled = true;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final int touchSlop = configuration.getScaledTouchSlop();
        final int doubleTapTouchSlop = configuration.getScaledTouchSlop();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Slops are squared once here so later checks compare squared distances; a touch slop of 8
        // becomes 64.
        mTouchSlopSquare = touchSlop * touchSlop;
        mDoubleTapTouchSlopSquare = doubleTapTouchSlop * doubleTapTouchSlop;
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    // Returns the direction from down to up as a bearing in degrees from straight up, clockwise
    // positive in screen coordinates where y grows downward: 0 is up, 90 right, -90 left and ±180
    // down. asin gives the horizontal part in [-90, 90] and the sign of dy picks the half: (dx,
    // dy) = (10, -10) gives 45, (10, 10) gives 180 - 45 = 135, and (-10, 10) gives -180 + 45 =
    // -135.
    private float calculateDegree(float xDown, float yDown, float xUp, float yUp) {
        float dx = xUp - xDown;
        float dy = yUp - yDown;
        float degree = (float) (Math.asin((dx / Math.sqrt(dx * dx + dy * dy))) * 180 / Math.PI);
        // A zero displacement divides 0 by 0 and yields NaN, in which case the result stays 0, the
        // same bearing as a straight upward move.
        boolean isValid = !Float.isNaN(degree);
        float result = 0;
        if (isValid) {
            // 左上
            if (dx >= 0f && dy <= 0f) {
                result = degree;
            }
            // 左下
            else if (dx <= 0f && dy <= 0f) {
                result = degree;
            }
            // 右上
            else if (dx <= 0f && dy >= 0f) {
                result = -180f - degree;
            }
            // 右下
            else if (dx >= 0f && dy >= 0f) {
                result = 180f - degree;
            }
        }
        return result;
    }

    /**
     * 计算多指触摸焦点PointF(X, Y)
     */
    private PointF calculateFocus(int action, MotionEvent event) {
        PointF focus = new PointF();
        float sumX = 0, sumY = 0;
        int pointerUpIndex = -1;
        boolean isPointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        if (isPointerUp) {
            pointerUpIndex = event.getActionIndex();
        }
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (pointerUpIndex == i) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        if (isPointerUp) {
            count--;
        }
        focus.set(sumX / count, sumY / count);
        return focus;
    }

    // Full reset for ACTION_CANCEL: removes every pending message, releases the VelocityTracker
    // and marks the finger as up; onTouchEvent obtains a new tracker on the next event.
    private void cancel() {
        mHandler.removeMessages(MSG_SHOW_PRESS);
        mHandler.removeMessages(MSG_LONG_PRESS);
        mHandler.removeMessages(MSG_TAP);
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mStillDown = false;
        mAlwaysInTapRegion = false;
        mAlwaysInBiggerTapRegion = false;
        mDeferConfirmSingleTap = false;
        if (mInLongPress) {
            mInLongPress = false;
        }
    }

    // Drops pending messages and the tap-region flags but keeps the tracker and mStillDown, for
    // when a second finger joins the gesture.
    private void cancelTaps() {
        mHandler.removeMessages(MSG_SHOW_PRESS);
        mHandler.removeMessages(MSG_LONG_PRESS);
        mHandler.removeMessages(MSG_TAP);
        mAlwaysInTapRegion = false;
        mAlwaysInBiggerTapRegion = false;
        mDeferConfirmSingleTap = false;
        if (mInLongPress) {
            mInLongPress = false;
        }
    }

    // Recycles the old copy, if any, before returning a fresh copy of val, so callers must not
    // keep using the old reference.
    private MotionEvent copyMotionEvent(MotionEvent  previous, MotionEvent val) {
        if (previous != null) {
            previous.recycle();
        }
        return MotionEvent.obtain(val);
    }

    // Tests the bearing against four bands and OR-s the results, so overlapping bands fire several
    // callbacks. With every tolerance at 45: left-to-right covers [45, 135], right-to-left [-135,
    // -45], top-to-bottom a magnitude of at least 135, and bottom-to-top [-45, 45]; a bearing of
    // exactly 45 fires both left-to-right and bottom-to-top.
    private boolean dispatchDirectionFling(@NonNull MotionEvent firstDown, @NonNull MotionEvent flingEvent, float initVelocityX, float initVelocityY) {
        boolean consumed = false;
        float degree = calculateDegree(firstDown.getX(), firstDown.getY(), flingEvent.getX(), flingEvent.getY());
        // The upper edge of the left-to-right band follows the bottom-to-top tolerance, 90 + 45 =
        // 135 by default.
        if (degree >= mValidDegreeOfLeftToRight && degree <= (90f + mValidDegreeOfBottomToTop)) {
            consumed = mOnGestureListener.onFlingFromLeftToRight(firstDown, flingEvent, initVelocityX, initVelocityY);
        }
        if (degree <= (mValidDegreeOfRightToLeft - 90f) && degree >= (-90f - mValidDegreeOfRightToLeft)) {
            consumed |= mOnGestureListener.onFlingFromRightToLeft(firstDown, flingEvent, initVelocityX, initVelocityY);
        }
        if (degree <= (-180f + mValidDegreeOfTopToBottom) || degree >= (180f - mValidDegreeOfTopToBottom)) {
            consumed |= mOnGestureListener.onFlingFromTopToBottom(firstDown, flingEvent, initVelocityX, initVelocityY);
        }
        if (degree <= mValidDegreeOfBottomToTop && degree >= -mValidDegreeOfBottomToTop) {
            consumed |= mOnGestureListener.onFlingFromBottomToTop(firstDown, flingEvent, initVelocityX, initVelocityY);
        }
        return consumed;
    }

    // Runs from the Handler when the long-press timeout expires; clearing the tap region and the
    // deferred flag stops onTap and the deferred single tap at up, so the single tap then depends
    // only on the listener's answer below.
    private void dispatchLongPress() {
        mDeferConfirmSingleTap = false;
        mAlwaysInTapRegion = false;
        mInLongPress = true;
        mIsInLongPress = true;
        boolean notConsumed = !mOnGestureListener.onLongPress(mCurrentDownEvent);
        mScrollabledWhenLongPressed = notConsumed;
        mPressableWhenLongPressed = notConsumed;
        if (!mPressableWhenLongPressed) {
            mHandler.removeMessages(MSG_TAP);
        }
    }

    // Requires the earlier gesture to have stayed in the bigger tap region, the second down within
    // DOUBLE_TAP_TIMEOUT of the first up, and the downs closer than the double-tap slop, using
    // coordinates truncated to int. With a slop square of 10000, downs at (100, 100) and (160,
    // 180) give 3600 + 6400 = 10000, which is not less, so no double tap.
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (!mAlwaysInBiggerTapRegion) {
            return false;
        }
        final long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if (deltaTime > DOUBLE_TAP_TIMEOUT || deltaTime < DOUBLE_TAP_MIN_TIME) {
            return false;
        }
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
    }

    /**
     * 处理ACTION_DOWN
     *
     * @param focus 多指点触摸焦点
     * @param event 系统触发事件源
     */
    private boolean onActionDown(PointF focus, MotionEvent event) {
        mLastFocusX = focus.x;
        mDownFocusX = focus.x;
        mLastFocusY = focus.y;
        mDownFocusY = focus.y;
        // The old down copy is kept until the double-tap test has read it as mPreviousDownEvent,
        // and only then recycled.
        MotionEvent previousDown = mCurrentDownEvent;
        mCurrentDownEvent = copyMotionEvent(null, event);
        boolean handled = mOnGestureListener.onMajorFingerDown(event);
        handled |= mOnGestureListener.onDown(event);
        boolean hasMessageTap = mHandler.hasMessages(MSG_TAP);

        if (hasMessageTap) {
            mHandler.removeMessages(MSG_TAP);
        }
        if (mCurrentDownEvent != null && mPreviousUpEvent != null && hasMessageTap &&
                isConsideredDoubleTap(mPreviousDownEvent, mPreviousUpEvent, event)) {
            handled |= mOnGestureListener.onDoubleTap(mPreviousDownEvent, mPreviousUpEvent, mCurrentDownEvent);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_TAP, DOUBLE_TAP_TIMEOUT);
        }
        if (previousDown != null) {
            previousDown.recycle();
        }
        mPreviousDownEvent = mCurrentDownEvent;
        mAlwaysInTapRegion = true;
        mAlwaysInBiggerTapRegion = true;
        mStillDown = true;
        mInLongPress = false;
        mDeferConfirmSingleTap = false;
        mCanFling = true;
        mPressableWhenLongPressed = true;
        // Long press and show press are scheduled from the event's down time, which uses the same
        // uptime clock as sendEmptyMessageAtTime, so a changed mLongPressTimeout applies from the
        // next down.
        if (mIsLongPressEnabled) {
            mHandler.removeMessages(MSG_LONG_PRESS);
            mHandler.sendEmptyMessageAtTime(
                    MSG_LONG_PRESS, mCurrentDownEvent.getDownTime() + mLongPressTimeout);
        }
        if (mCurrentDownEvent != null) {
            mHandler.sendEmptyMessageAtTime(
                    MSG_SHOW_PRESS, mCurrentDownEvent.getDownTime() + TAP_TIMEOUT);
        }
        return handled;
    }

    // After a consumed long press every move is ignored. Inside the tap region nothing is reported
    // until the squared distance from the down focus exceeds the touch slop square: with 64, a
    // move of (5, 6) gives 61 and is swallowed, while (6, 6) gives 72 and starts scrolling,
    // cancelling the tap, show press and long press messages.
    private boolean onActionMove(PointF focus, MotionEvent event) {
        boolean handled = false;
        if (mInLongPress && !mScrollabledWhenLongPressed) {
            return handled;
        }
        final float scrollX = mLastFocusX - focus.x;
        final float scrollY = mLastFocusY - focus.y;
        if (mAlwaysInTapRegion) {
            final int deltaX = (int) (focus.x - mDownFocusX);
            final int deltaY = (int) (focus.y - mDownFocusY);
            int distance = (deltaX * deltaX) + (deltaY * deltaY);
            if (distance > mTouchSlopSquare) {
                handled = mOnGestureListener.onScroll(mCurrentDownEvent, event, scrollX, scrollY);
                if (event.getPointerCount() == 1) {
                    handled |= mOnGestureListener.onMajorScroll(mCurrentDownEvent, event, scrollX, scrollY);
                }
                mLastFocusX = focus.x;
                mLastFocusY = focus.y;
                mAlwaysInTapRegion = false;
                mHandler.removeMessages(MSG_TAP);
                mHandler.removeMessages(MSG_SHOW_PRESS);
                mHandler.removeMessages(MSG_LONG_PRESS);
            }
            if (distance > mDoubleTapTouchSlopSquare) {
                mAlwaysInBiggerTapRegion = false;
            }
        } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
            handled = mOnGestureListener.onScroll(mCurrentDownEvent, event, scrollX, scrollY);
            if (event.getPointerCount() == 1) {
                handled |= mOnGestureListener.onMajorScroll(mCurrentDownEvent, event, scrollX, scrollY);
            }
            mLastFocusX = focus.x;
            mLastFocusY = focus.y;
        }
        return handled;
    }

    // Adding a finger ends single-finger gestures: taps and long press are cancelled, while a long
    // press already reported stays pending for onLongPressUp.
    private boolean onActionPointerDown(PointF focus, MotionEvent event) {
        boolean handled = false;
        mLastFocusX = focus.x;
        mDownFocusX = focus.x;
        mLastFocusY = focus.y;
        mDownFocusY = focus.y;
        handled = mOnGestureListener.onMinorFingerDown(event);
        handled |= mOnGestureListener.onDown(event);
        cancelTaps();
        mCanFling = mIsMultipleFlingEnabled;
        return handled;
    }

    // Velocities are in pixels per second up to the maximum. If any remaining finger moves against
    // the lifting one, their dot product is negative and the tracker is cleared, so the leftover
    // motion of a pinch does not fling: lifting at (500, 0) with a remaining finger at (-300, 0)
    // gives -150000.
    private boolean onActionPointerUp(PointF focus, MotionEvent event) {
        boolean handled = false;
        mLastFocusX = focus.x;
        mDownFocusX = focus.x;
        mLastFocusY = focus.y;
        mDownFocusY = focus.y;
        VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
        final int upIndex = event.getActionIndex();
        final int id1 = event.getPointerId(upIndex);
        final float x1 = velocityTracker.getXVelocity(id1);
        final float y1 = velocityTracker.getYVelocity(id1);
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == upIndex) {
                continue;
            }
            final int nextId = event.getPointerId(i);
            final float x = velocityTracker.getXVelocity(nextId);
            final float y = velocityTracker.getYVelocity(nextId);
            if (x * x1 + y * y1 < 0) {
                velocityTracker.clear();
                break;
            }
        }
        handled = mOnGestureListener.onMinorFingerUp(event);
        return handled;
    }

    // One path is chosen: after a long press the single tap follows the listener's answer to
    // onLongPress, else a deferred tap inside the tap region is confirmed, else a fling is tested.
    private boolean onActionUp(PointF focus, MotionEvent event) {
        boolean handled = false;
        mCurrentUpEvent = copyMotionEvent(mCurrentUpEvent, event);
        mStillDown = false;
        if (mInLongPress) {
            if (mPressableWhenLongPressed) {
                handled = false;
                mOnGestureListener.onSingleTap(mCurrentDownEvent, mCurrentUpEvent);
            } else {
                mHandler.removeMessages(MSG_TAP);
            }
            mInLongPress = false;
        } else if (mAlwaysInTapRegion && mDeferConfirmSingleTap) {
            handled = false;
            mOnGestureListener.onSingleTap(mCurrentDownEvent, mCurrentUpEvent);
        } else if (mCanFling) {
            final int scrollX = (int) (focus.x - mDownFocusX);
            final int scrollY = (int) (focus.y - mDownFocusY);
            VelocityTracker velocity = mVelocityTracker;
            // On ACTION_UP only the lifting pointer remains, so index 0 is the finger whose
            // velocity counts.
            final int pointerId = event.getPointerId(0);
            velocity.computeCurrentVelocity(1000, mMaximumFlingVelocity);
            final float velocityY = velocity.getYVelocity(pointerId);
            final float velocityX = velocity.getXVelocity(pointerId);
            // Distance is measured from the focus at the last pointer change: with the default
            // 2500, a displacement of (40, 30) gives 2500 and no fling, while (40, 31) gives 2561
            // and flings if either axis also beats the minimum velocity.
            if (((scrollX * scrollX + scrollY * scrollY) > mFlingSlopSquare)
                && ((Math.abs(velocityY) > mMinimumFlingVelocity) || (Math.abs(velocityX) > mMinimumFlingVelocity))) {
                handled = mOnGestureListener.onFling(mCurrentDownEvent, event, velocityX, velocityY);
                handled |= dispatchDirectionFling(mCurrentDownEvent, mCurrentUpEvent, velocityX, velocityY);
            }
        } else {
            handled = false;
        }
        // Kept for the double-tap test at the next down.
        mPreviousUpEvent = mCurrentUpEvent;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDeferConfirmSingleTap = false;
        mHandler.removeMessages(MSG_SHOW_PRESS);
        mHandler.removeMessages(MSG_LONG_PRESS);
        // When the gesture stayed in the tap region, onTap's result replaces the handled value
        // gathered above rather than being combined with it.
        if (mAlwaysInTapRegion) {
            handled = mOnGestureListener.onTap(mCurrentDownEvent, mCurrentUpEvent);
        }
        if (mIsInLongPress) {
            handled |= mOnGestureListener.onLongPressUp(mCurrentUpEvent);
            mIsInLongPress = false;
        }
        handled |= mOnGestureListener.onMajorFingerUp(event);
        return handled;
    }

    // The listener hears about the cancel, with the cancel event's focus, before the state reset.
    private void onCancel(PointF focus, MotionEvent event) {
        mOnGestureListener.onCancel(focus, event);
        cancel();
    }

    // Span and scale getters forward to the wrapped ScaleGestureDetector, so they are current
    // inside the pinch callbacks that receive this detector.
    @Keep
    public float getCurrentSpan() {
        return mScaleGestureDetector.getCurrentSpan();
    }

    @Keep
    public float getCurrentSpanX() {
        return mScaleGestureDetector.getCurrentSpanX();
    }

    @Keep
    public float getCurrentSpanY() {
        return mScaleGestureDetector.getCurrentSpanY();
    }

    @Keep
    public float getFocusX() {
        return mCurrentFocus.x;
    }

    @Keep
    public float getFocusY() {
        return mCurrentFocus.y;
    }

    @Keep
    public int getPointerCount() {
        return mPointerCount;
    }

    @Keep
    public float getPreviousSpan() {
        return mScaleGestureDetector.getPreviousSpan();
    }

    @Keep
    public float getPreviousSpanX() {
        return mScaleGestureDetector.getPreviousSpanX();
    }

    @Keep
    public float getPreviousSpanY() {
        return mScaleGestureDetector.getPreviousSpanY();
    }

    @Keep
    public float getScaleFactor() {
        return mScaleGestureDetector.getScaleFactor();
    }

    @Keep
    public boolean isPinching() {
        return mScaleGestureDetector.isInProgress();
    }

    // mPointerCount is set at the top of onTouchEvent, before the ScaleGestureDetector sees the
    // event, so pinch callbacks are gated on the same event's pointer count; with three fingers
    // down nothing is passed on.
    @Keep
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean result = false;
        if (mPointerCount == 2) {
            result = mOnGestureListener.onPinch(this);
        }
        return result;
    }

    @Keep
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        boolean result = false;
        if (mPointerCount == 2) {
            result = mOnGestureListener.onPinchBegin(this);
        }
        return result;
    }

    @Keep
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (mPointerCount == 2) {
            mOnGestureListener.onPinchEnd(this);
        }
    }

    private int mPointerCount;

    private VelocityTracker mVelocityTracker;

    // Focus and pointer count are updated first, then the VelocityTracker, then the action
    // handler, and last the ScaleGestureDetector, whose result is OR-ed into the returned value.
    @Keep
    public boolean onTouchEvent(MotionEvent event) {
        mPointerCount = event.getPointerCount();
        boolean handled = false;
        int action = event.getAction();
        PointF focus = calculateFocus(action, event);
        mCurrentFocus.set(focus);
        // Obtained lazily because ACTION_UP and ACTION_CANCEL release the tracker, so each gesture
        // starts with an empty one.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                handled = onActionDown(focus, event);
                break;
            case MotionEvent.ACTION_MOVE:
                handled = onActionMove(focus, event);
                break;
            case MotionEvent.ACTION_CANCEL:
                onCancel(focus, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handled = onActionPointerDown(focus, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handled = onActionPointerUp(focus, event);
                break;
            case MotionEvent.ACTION_UP:
                handled = onActionUp(focus, event);
            default:
                break;
        }
        handled |= mScaleGestureDetector.onTouchEvent(event);
        return handled;
    }

    /**
     * 设置触发 fling 的最小滑动距离，负数视为 0
     */
    @Keep
    public void setFlingSlop(float slop) {
        // Stored squared for comparison with squared distances: 30 becomes 900.
        mFlingSlopSquare = slop < 0 ? 0 : slop * slop;
    }

    /**
     * 设置识别长按手势
     */
    @Keep
    public void setIsLongPressEnabled(boolean isEnabled) {
        // Only gates posting at the next down; a long press already scheduled still fires.
        mIsLongPressEnabled = isEnabled;
    }

    /**
     * 设置长按触发的时间，最小为 150 毫秒
     */
    @Keep
    public void setLongPressTimeout(int timeout) {
        // Only presses whose down comes after this call use the new value; 100 is raised to 150.
        if (timeout < 150) {
            timeout = 150;
        }
        mLongPressTimeout = timeout;
    }

    /**
     * 设置多指fling滑动的手势
     */
    @Keep
    public void setMultipleFlingEnabled(boolean isMultipleFlingEnabled) {
        // Read into mCanFling when a second finger goes down.
        mIsMultipleFlingEnabled = isMultipleFlingEnabled;
    }

    /**
     * 设置从下到上关联手势的角度
     */
    @Keep
    public void setValidDegreeOfBottomToTop(float validAngle) {
        // Sets both the half-width of the bottom-to-top band and, as 90 plus the value, the upper
        // edge of the left-to-right band.
        mValidDegreeOfBottomToTop = validAngle;
    }

    /**
     * 设置从左到右关联手势的角度
     */
    @Keep
    public void setValidDegreeOfLeftToRight(float validAngle) {
        // Moves only the lower edge of the left-to-right band.
        mValidDegreeOfLeftToRight = validAngle;
    }

    /**
     * 设置从右到左关联手势的角度
     */
    @Keep
    public void setValidDegreeOfRightToLeft(float validAngle) {
        // The right-to-left band is centred on -90 and spans this value each side: 45 gives [-135,
        // -45].
        mValidDegreeOfRightToLeft = validAngle;
    }

    /**
     * 设置从上到下关联手势的角度
     */
    @Keep
    public void setValidDegreeOfTopToBottom(float validAngle) {
        // Top-to-bottom accepts bearings whose magnitude is at least 180 minus this value, 135 by
        // default.
        mValidDegreeOfTopToBottom = validAngle;
    }
}
