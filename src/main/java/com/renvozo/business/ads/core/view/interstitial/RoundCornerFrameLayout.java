/*
 * Frame layout that clips its own painting and its children to a rounded rectangle, and can report
 * single taps anywhere inside it. A RoundCornerHelper built in the constructor reads the corner
 * radii from XML attributes and reshapes the canvas clip before each draw pass. Touches go to an
 * optional GestureDetector before normal dispatch. The layout claims every event, so the detector
 * sees a whole gesture even over children that ignore touches.
 */
package com.renvozo.business.ads.core.view.interstitial;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.utils.LogUtils;

public class RoundCornerFrameLayout extends FrameLayout {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Set on every constructor path, because all three chain to the three-argument one, so the
     * draw overrides call it without a null check.
     */
    private RoundCornerHelper roundCornerHelper;

    public RoundCornerFrameLayout(Context context) {
        this(context, null);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRoundCorner(attrs);
    }

    private void initRoundCorner(AttributeSet attrs) {
        roundCornerHelper = RoundCornerHelper.create(this, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // ViewGroups usually skip onDraw when they have no background, so this clip is what trims
        // the children. It has to come before super.dispatchDraw because a clip only affects
        // drawing done after it.
        roundCornerHelper.clipCanvas(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        roundCornerHelper.clipCanvas(canvas);
        super.onDraw(canvas);
    }

    /**
     * Null until setSingleTapListener is called. Each call installs a new detector, so only the
     * latest listener receives taps.
     */
    private GestureDetector gestureDetector;

    // Always reports the event as consumed, whatever the children return.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (DEBUG) {
            LogUtils.log("ScalableFrameLayout", "[MotionEvent] dispatchTouchEvent action = "
                    + ev.getAction() + ", x = " + ev.getX() + ", y = " + ev.getY());
        }
        // The detector gets every event whether or not a child handles it, so a tap on a clickable
        // child still counts as a tap on the layout.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        // Returning true for ACTION_DOWN makes the system keep sending this gesture's MOVE and UP
        // events here. Without that, the detector would never see the UP that fires onSingleTapUp.
        return true;
    }

    public void setSingleTapListener(final OnSingleTapListener listener) {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (DEBUG) {
                    LogUtils.log("ScalableFrameLayout", "[MotionEvent] onDown action = " + e.getAction() + ", x = " + e.getX() + ", y = " + e.getY());
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (DEBUG) {
                    LogUtils.log("ScalableFrameLayout", "[MotionEvent] onFling action = " + e1.getAction() + ", x = " + e1.getX() + ", y = " + e1.getY());
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (DEBUG) {
                    LogUtils.log("ScalableFrameLayout", "[MotionEvent] onLongPress action = " + e.getAction() + ", x = " + e.getX() + ", y = " + e.getY());
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (DEBUG) {
                    LogUtils.log("ScalableFrameLayout", "[MotionEvent] onScroll action = " + e1.getAction() + ", x = " + e1.getX() + ", y = " + e1.getY());
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (DEBUG) {
                    LogUtils.log("ScalableFrameLayout", "[MotionEvent] onShowPress action = " + e.getAction() + ", x = " + e.getX() + ", y = " + e.getY());
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (DEBUG) {
                    LogUtils.log("ScalableFrameLayout", "[MotionEvent] onSingleTapUp action = " + e.getAction() + ", x = " + e.getX() + ", y = " + e.getY());
                }
                // A null listener still installs a detector: taps are then recognised and logged,
                // but nobody is notified.
                if (listener != null)
                    listener.onSingleTap();
                return false;
            }
        });
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }
}
