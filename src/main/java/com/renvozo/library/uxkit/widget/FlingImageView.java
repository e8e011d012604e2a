/*
 * An image view that consumes all its touches, feeds them to a GestureDetector, and forwards
 * horizontal flings, long presses, downs and touch releases to one external listener. A fling
 * counts only when it covers a horizontal distance well beyond the system touch slop; shorter ones
 * are ignored.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A class for image views that allows to use flings to move between
 * elements. We currently handle and pass forward flings and long press
 * actions.
 *
 */
public class FlingImageView extends AppCompatImageView implements View.OnTouchListener {

    private GestureDetector gestureDetector;
    private int touchSlop;
    private FlingGestureListener gestureListener = null;

    public FlingImageView(Context context) {
        super(context);
        initGestures(context);
    }

    public FlingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public FlingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures(context);
    }

    private void initGestures(Context context) {
        // Twice the system slop; the fling test multiplies it by 4 again, so a slop of 8 px gives
        // 16 here and a fling threshold of 64 px.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        gestureDetector = new GestureDetector(context, new FlingGestureDetector());
        // Registering itself as its own touch listener is how events reach onTouch.
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // Release is reported on up and cancel whether or not a fling was recognised.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gestureListener != null) {
                    gestureListener.onTouchReleased();
                }
                break;
        }
        // Consuming every event, including the down, keeps the later moves and the up coming to
        // this view.
        return true;
    }

    public void setExternalGestureListener(FlingGestureListener listener) {
        gestureListener = listener;
    }

    private class FlingGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (gestureListener != null) {
                gestureListener.onDownDetected();
            }
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final float xDistance = Math.abs(e1.getX() - e2.getX());
            // Only horizontal distance is measured; vertical movement does not affect the test.
            if (xDistance >= touchSlop * 4) {
                // Horizontal swipe
                if (e1.getX() - e2.getX() < 0) {
                    // Rightwards.
                    if (gestureListener != null) {
                        // The finger moved right (start x smaller than end x), reported as left =
                        // false.
                        gestureListener.onFlung(false);
                    } else {
                        // Without a listener the fling is still reported as handled.
                        return true;
                    }
                } else {
                    // Leftwards.
                    if (gestureListener != null) {
                        // The finger moved left, reported as left = true.
                        gestureListener.onFlung(true);
                    } else {
                        return true;
                    }
                }
                return true;
            }
            // Flings shorter than the threshold are left unhandled.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (gestureListener != null) {
                gestureListener.onLongPressed();
            }
        }
    }

    /**
     * Callbacks fired from the touch handling; left is true for a right-to-left fling.
     */
    public interface FlingGestureListener {
        void onFlung(boolean left);

        void onLongPressed();

        void onTouchReleased();

        void onDownDetected();
    }
}
