/*
 * Variant of the base listener in which one finger operates on the model instead of panning. A
 * down enters LOCK, and a move after the 150 ms quick-tap window switches to OPERATE, sending
 * TouchPoints with screen, normalized and model coordinates to a TouchCallback. A second finger
 * that arrives within that window starts a quick zoom through the base pinch logic; later second
 * fingers are ignored. Release ends an operation, or snaps the view back if none was active.
 * Because onTouchDown is replaced, no double tap or long press is set up.
 */
package com.renvozo.library.opengl.listener;

import android.view.MotionEvent;

import com.renvozo.library.opengl.MTGLSurfaceView;

public class SingleTouchListener extends MTGLBaseListener {
    /** 模型点击状态 */
    private boolean operating = false;
    /** 触发拖动事件 */
    private boolean dragStarted = false;
    private TouchCallback touchCallback = null;
    /** 判定位移依据 */
    private float pressX;
    private float pressY;

    public SingleTouchListener(MTGLSurfaceView surfaceView) {
        super(surfaceView);
    }

    /**
     * Removes translation and scale from the normalized x; e.g. x 810 at width 1080 gives 0.5, and
     * with transX 0.1 and scale 2 the model x is 0.2.
     */
    private float toModelX(float screenX) {
        return (screenX / getViewWidth() * 2.0f - 1.0f - getTransX()) / getScale();
    }

    private float toModelY(float screenY) {
        return (1.0f - screenY / getViewHeight() * 2.0f - getTransY()) / getScale();
    }

    /**
     * Tests the point against the model rectangle, which has half-size scale * ratio and is
     * centered at the current translation.
     */
    private boolean isOutsideModel(MotionEvent e) {
        float x = toWorldX(e.getX());
        float y = toWorldY(e.getY());

        if (x > getScale() * getRatioX() + getTransX()) {
            return true;
        } else if (x < -getScale() * getRatioX() + getTransX()) {
            return true;
        } else if (y > getScale() * getRatioY() + getTransY()) {
            return true;
        } else if (y < -getScale() * getRatioY() + getTransY()) {
            return true;
        }
        return false;
    }

    private void onOperate(MotionEvent event) {
        if (touchCallback == null) {
            return;
        }

        TouchPoint touchPoint = new TouchPoint(event.getX(), event.getY(),
                toWorldX(event.getX()), toWorldY(event.getY()),
                toModelX(event.getX()), toModelY(event.getY()));
        // Only before an operation starts do moves outside the model go to onOutsideMove;
        // afterwards they keep operating.
        if (!operating && isOutsideModel(event)) {
            touchCallback.onOutsideMove(touchPoint);
            return;
        }

        operating = true;
        // The threshold is 10 raw pixels; the first crossing fires onOperateStart and later ones
        // onOperateMove, and resetting the reference measures each step from the last reported
        // point.
        if (Math.abs(pressX - event.getX()) > 10
                || Math.abs(pressY - event.getY()) > 10) {
            if (!dragStarted) {
                dragStarted = true;
                touchCallback.onOperateStart(touchPoint);
            } else {
                touchCallback.onOperateMove(touchPoint);
            }
            pressX = event.getX();
            pressY = event.getY();
        }
        if (dragStarted) {
            touchCallback.onOperating(touchPoint);
        }
    }

    @Override
    protected void onScaleSettled() {
        super.onScaleSettled();
        // Scales below 1 are not reported.
        if (touchCallback != null && getScale() >= 1f) {
            touchCallback.onScaleChanged(getScale());
        }
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        touchWorldX = toWorldX(event.getX());
        touchWorldY = toWorldY(event.getY());
        lastTouchTime = System.currentTimeMillis();
        touchMode = TouchMode.LOCK;

        pressX = event.getX();
        pressY = event.getY();

        operating = false;
        dragStarted = false;
        if (touchCallback != null) {
            TouchPoint touchPoint = new TouchPoint(pressX, pressY, toWorldX(pressX), toWorldY(pressY),
                    toModelX(pressX), toModelY(pressY));
            touchCallback.onTouchDown(touchPoint);
        }
    }

    public void setTouchCallback(TouchCallback callback) {
        this.touchCallback = callback;
    }

    @Override
    protected void onSecondPointerDown(MotionEvent event) {
        // Outside the quick-tap window the second finger is ignored and does not interrupt an
        // operation.
        if (isQuickTap()) { //第二个指点在缩放了
            touchMode = MTGLBaseListener.TouchMode.QUICK_ZOOM;
            if (touchCallback != null) {
                touchCallback.onQuickZoom();
            }
            startZoom(event);
        }
    }

    @Override
    protected void onTouchMove(MotionEvent event) {
        // LOCK absorbs moves during the first 150 ms so a second finger can still begin a quick
        // zoom.
        if (touchMode == TouchMode.LOCK) {
            if (isQuickTap()) {
                return;
            } else {
                touchMode = TouchMode.OPERATE;
            }
        }
        if (touchMode == TouchMode.OPERATE) {
            onOperate(event);
        } else if (touchMode == TouchMode.DRAG) {
            onDrag(event);
        } else if (touchMode == TouchMode.ZOOM || touchMode == TouchMode.QUICK_ZOOM) {
            onPinchZoom(event);
        }
    }

    @Override
    protected void onSecondPointerUp() {
        if (touchMode == MTGLBaseListener.TouchMode.ZOOM || touchMode == MTGLBaseListener.TouchMode.QUICK_ZOOM) {
            touchMode = MTGLBaseListener.TouchMode.NONE;
        }
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        onScaleSettled();
        if (touchCallback != null) {
            touchCallback.onTouchUp();
        }
        // snapBack is skipped when an operation was in progress.
        if (touchMode == TouchMode.OPERATE) {
            if (touchCallback != null) {
                touchCallback.onOperateEnd();
            }
        } else {
            snapBack();
        }
        touchMode = TouchMode.NONE;
    }

    public interface TouchCallback {
        void onTouchDown(TouchPoint touchPoint);
        void onOperateStart(TouchPoint touchPoint);
        void onOperateMove(TouchPoint touchPoint);
        void onOperating(TouchPoint touchPoint);
        void onOutsideMove(TouchPoint touchPoint);
        void onQuickZoom();
        void onOperateEnd();
        void onTouchUp();
        void onScaleChanged(float scale);
    }
}
