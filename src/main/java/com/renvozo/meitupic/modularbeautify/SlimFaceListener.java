/*
 * Turns touches on SlimFaceView into either a slim-face drag or a pinch zoom. One finger records a
 * start point on down, shows a final point while moving, and on lift passes both points to
 * dispatchSlimChange. A second finger switches to pinch mode, where each move scales around the
 * midpoint and pans by how far that midpoint moved. mode, pointerCount, ignoreUp and the last
 * spacing and midpoint carry state between events. Long presses and gesture ends are reported
 * through SlimFaceTouchCallback.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 瘦脸onTouch处理
 */
public class SlimFaceListener implements View.OnTouchListener {
    private static String TAG = "LocationListener";
    /**
     * Set to 2 when a second finger lands and reset to 0 on any lift or cancel; zoom is committed
     * only while it is 2.
     */
    protected int pointerCount;

    /**
     * Set when a non-final pointer lifts, so the last lift after a pinch does not count as a drag;
     * the ACTION_UP it skips clears it again.
     */
    private boolean ignoreUp = false;
    private float downX, downY, upX, upY;

    //multitouch
    private enum Mode {
        UNDEFINED, DRAW, PINCHZOOM
    }

    private Mode mode = Mode.UNDEFINED;

    private PointF midPoint = new PointF();
    /**
     * Finger distance and midpoint from the previous pinch event. Pinch mode starts only above 10
     * and updates only above 10, so lastSpacing stays above 10 while each move divides by it.
     */
    private float lastSpacing = 1.0f;
    private PointF lastMidPoint = new PointF();

    private SlimFaceTouchCallback touchCallback;

    private GestureDetector gestureDetector;


    public interface SlimFaceTouchCallback {
        /**
         * 长按事件
         *
         */
        void onLongPressed();

        /**
         * 当用户手指离开屏幕
         */
        void onGestureEnd();
    }

    private SlimFaceView slimFaceView;

    public SlimFaceListener(Context context, SlimFaceView slimFaceView) {
        pointerCount = 0;
        // The detector sees every event first, so a long press is reported even while the same
        // touch also runs as a drag.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
                if (touchCallback != null) {
                    touchCallback.onLongPressed();
                }
            }
        });
        this.slimFaceView = slimFaceView;
    }

    /**
     * Distance between the first two pointers, or 0 when fewer than two are down.
     */
    private float getSpacing(MotionEvent event) {
        float spacing = 0;
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            spacing = (float) Math.sqrt(x * x + y * y);
        }
        return spacing;
    }

    /**
     * Reads pointers 0 and 1, so it is called only where two pointers are known to be down.
     */
    private void setMidPoint(PointF out, MotionEvent event) {
        out.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event
                .getY(1)) / 2);
    }

    public void setTouchCallback(SlimFaceTouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x_offset = 0;
        int y_offset = 0;

        final int actionCode = event.getAction();
        final float nx = event.getX() - x_offset;
        final float ny = event.getY() - y_offset;

        // Masking strips the pointer index, so a second finger's down and up events match the
        // POINTER cases.
        switch (actionCode & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                Log.i(TAG, "1down");
                mode = Mode.DRAW;
                downX = nx;
                downY = ny;

                slimFaceView.setStartVisible(true);
                slimFaceView.setStartPoint(downX, downY);
                slimFaceView.invalidate();
            }
            return true;
            case MotionEvent.ACTION_POINTER_DOWN: {
                Log.i(TAG, "2down");
                pointerCount = 2;
                lastSpacing = getSpacing(event);

                slimFaceView.setStartVisible(false);
                slimFaceView.setFinalVisible(false);

                // Fingers 10 px apart or closer leave mode UNDEFINED, so later moves are not
                // scaled by a ratio over a tiny spacing.
                if (lastSpacing > 10f) {
                    setMidPoint(lastMidPoint, event);
                    mode = Mode.PINCHZOOM;
                } else {
                    mode = Mode.UNDEFINED;
                }
            }
            return true;

            case MotionEvent.ACTION_UP: {
                // After a pinch, ACTION_POINTER_UP has already reset the count, so the zoom is
                // committed only once.
                if (pointerCount == 2) {
                    slimFaceView.finishZoom();
                    slimFaceView.commitZoom();
                }
                pointerCount = 0;
                slimFaceView.invalidate();

                Log.i(TAG, "1up");
                upX = nx;
                upY = ny;

                slimFaceView.setStartVisible(false);
                slimFaceView.setFinalVisible(false);
                slimFaceView.setDragging(false);

                if (!ignoreUp) {
                    slimFaceView.dispatchSlimChange(downX, downY, upX, upY);
                } else {
                    ignoreUp = false;
                }

                downX = 0;
                downY = 0;
                upX = 0;
                upY = 0;

                mode = Mode.UNDEFINED;
                if (touchCallback != null) {
                    touchCallback.onGestureEnd();
                }
            }
            return true;
            case MotionEvent.ACTION_POINTER_UP: {
                if (pointerCount == 2) {
                    slimFaceView.finishZoom();
                    slimFaceView.commitZoom();
                }
                pointerCount = 0;
                slimFaceView.invalidate();

                Log.i(TAG, "2up");
                ignoreUp = true;

                slimFaceView.setStartVisible(false);
                slimFaceView.setFinalVisible(false);
            }

            return true;
            case MotionEvent.ACTION_MOVE: {
                if (mode == Mode.PINCHZOOM) {
                    Log.i(TAG, "PINCHZOOM move");
                    float spacing = getSpacing(event);
                    if (spacing > 10f) {
                        slimFaceView.setDragging(true);
                        // Scale is the change in finger distance since the last event, for example
                        // 150/100 = 1.5. The pivot is halfway between the old and new midpoint,
                        // and the pan is how far the midpoint moved.
                        float scale = spacing / lastSpacing;
                        setMidPoint(midPoint, event);
                        float px = (lastMidPoint.x + midPoint.x) / 2;
                        float py = (lastMidPoint.y + midPoint.y) / 2;

                        slimFaceView.setTouchPoint(px, py);

                        float offx = midPoint.x - lastMidPoint.x;
                        float offy = midPoint.y - lastMidPoint.y;

                        Log.i(TAG, "offx=" + offx + "offy=" + offy);

                        setMidPoint(lastMidPoint, event);

                        slimFaceView.scaleAt(px, py, scale, scale);
                        slimFaceView.translateBy(offx, offy);

                        // Stores this event's spacing and midpoint so the next move measures only
                        // its own change.
                        lastSpacing = spacing;
                        lastMidPoint.set(midPoint);
                    } else {
                        // Fingers pinched to 10 px or less skip the update, and the switch falls
                        // through to the final return true.
                        break;
                    }
                } else if (mode == Mode.DRAW) {
                    slimFaceView.setFinalVisible(true);
                    slimFaceView.setFinalPoint(nx, ny);
                    slimFaceView.invalidate();
                    return true;
                }
            }
            return true;
            case MotionEvent.ACTION_CANCEL: {
                // Cancel commits any zoom and ends the gesture, but never dispatches a slim
                // change.
                if (pointerCount == 2) {
                    slimFaceView.finishZoom();
                    slimFaceView.commitZoom();
                }
                pointerCount = 0;
                slimFaceView.invalidate();

                if (touchCallback != null) {
                    touchCallback.onGestureEnd();
                }
            }
            return true;
            default:
                break;
        }
        return true;
    }

}
