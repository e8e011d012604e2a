/*
 * Lets the user pinch to zoom, and optionally rotate, an image held by MultiFaceBaseView by
 * editing the inherited displayMatrix during touch gestures. Each two-finger gesture takes a
 * snapshot of the matrix and recomputes the matrix from that snapshot on every move, then calls
 * finishZoom when a finger lifts. A GestureDetector runs after this handling to catch long
 * presses. The TouchBitmapListener hears true on a long press and false when the last finger
 * lifts.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renvozo.util.GestureUtils;
import com.renvozo.view.MultiFaceBaseView;

public class MultiFaceView extends MultiFaceBaseView {
    private TouchBitmapListener touchListener;
    private boolean firstEnter;
    public boolean canTouch = true;
    /**
     * Only onLongPress acts. GestureDetector passes it the down event that started the press, so
     * the ACTION_DOWN branch is the one taken.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (touchListener != null) {
                        touchListener.onTouchBitmap(true);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }
    });

    public MultiFaceView(Context context) {
        super(context);
    }

    public MultiFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overridden to do nothing.
     */
    @Override
    public void onScale(float scale) {

    }

    public void loadBitmap(Bitmap bitmap, boolean isOnCreate) {
        // The bitmap goes through prepareBitmap before setupBitmap.
        setupBitmap(prepareBitmap(bitmap), isOnCreate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While firstEnter is set, every frame draws the enter animation instead of the base
        // drawing; setmIsFirstEnter(false) returns to normal drawing.
        if (firstEnter) {
            drawEnterAnimation(canvas, true);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when touch is disabled or locked leaves the event unconsumed.
        if (!canTouch || touchLocked) {
            return false;
        }
        super.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // touchMode is 1 for one finger, 2 for a pinch and 0 when idle.
                touchMode = 1;
                downX = event.getX();
                downY = event.getY();
                savedMatrix.set(displayMatrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                // Records the starting finger spacing, angle and midpoint, plus a snapshot of the
                // matrix, as the reference for the whole pinch.
                startDistance = GestureUtils.spacing(event);
                startDegree = GestureUtils.rotation(event);
                savedMatrix.set(displayMatrix);
                GestureUtils.midPoint(startMidPoint, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2) {
                    // Restarts from the snapshot so each move applies the total change since the
                    // pinch began, not an increment.
                    displayMatrix.set(savedMatrix);
                    float newDegree = GestureUtils.rotation(event);
                    float oldDegree = startDegree;

                    float scale = GestureUtils.spacing(event) / startDistance;
                    PointF midPoint = new PointF();
                    GestureUtils.midPoint(midPoint, event);
                    // The midpoint shift is divided by scale because the scale about the start
                    // midpoint multiplies it back. For example, a spacing change from 200 to 300
                    // gives 1.5, so a 30 px shift becomes 20 here and 30 again on screen.
                    displayMatrix.postTranslate((midPoint.x - startMidPoint.x) / scale, (midPoint.y - startMidPoint.y) / scale);
                    displayMatrix.postScale(scale, scale, startMidPoint.x, startMidPoint.y);
                    if (rotateEnabled) {
                        displayMatrix.postRotate(newDegree - oldDegree, midPoint.x, midPoint.y);
                    }
                    invalidate();
                } else if (touchMode == 1) {
                    // A single finger only triggers a redraw; the matrix is not moved.
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == 2) {
                    finishZoom();
                }
                touchMode = 0;
                invalidate();
                if(touchListener!=null)
                    touchListener.onTouchBitmap(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == 2) {
                    finishZoom();
                }
                // After one finger of a pinch lifts, the mode is 0, so moves of the remaining
                // finger are ignored until a new down.
                touchMode = 0;
                invalidate();
                break;
        }
        // Fed after the matrix handling so long-press detection sees every event.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setIsCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setOnTouchBitmapInterface(TouchBitmapListener listener) {
        this.touchListener = listener;
    }

    public void setmIsFirstEnter(boolean mIsFirstEnter) {
        this.firstEnter = mIsFirstEnter;
    }

    public interface TouchBitmapListener {
        /**
         * visibility is true on a long press and false when the last finger lifts.
         */
        void onTouchBitmap(boolean visibility);
    }

}
