/*
 * Image view for multi-face editing that draws the base image, then the tool layers registered
 * through addMask, and repeats both inside a magnifier when one is shown. Touches reach the base
 * class and the layers first. They then drive dragging and two-finger zoom and rotation,
 * rebuilding displayMatrix from a snapshot taken when the gesture starts.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.util.TouchUtils;
import com.renvozo.view.MultiFaceBaseView;

public class MultiFaceView extends MultiFaceBaseView {
    private MultiFaceView.OnTouchBitmapListener touchBitmapListener;
    /**
     * When true, the next draw plays the enter animation instead of the normal drawing, then the
     * flag clears itself.
     */
    private boolean isFirstEnter;
    public boolean canTouch;
    private LayerContainer touchTracker;

    public MultiFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchTracker = new LayerContainer();
        this.canTouch = true;
    }

    public void onZoomChanged(float zoom) {
    }

    public void addMask(String key, MultiFaceTool tool) {
        if(tool == null || TextUtils.isEmpty(key)) {
            return;
        }

        this.touchTracker.addLayer(key, tool);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(this.isFirstEnter) {
            this.drawEnterAnimation(canvas, true);
            this.isFirstEnter = false;
        } else {
            super.onDraw(canvas);
        }

        // Layers are drawn after either path, so they sit over the image even during the enter
        // animation.
        this.touchTracker.drawLayers(canvas);
        if(showMagnifier) {
            Canvas magnifierCanvas = this.getMagnifierCanvas(canvas);
            if(magnifierCanvas != null) {
                super.onDraw(magnifierCanvas);
                this.touchTracker.drawLayers(magnifierCanvas);
                this.drawMagnifierBorder(magnifierCanvas);
                magnifierCanvas.restore();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled or locked, returns false, so neither the base class, the layers nor the
        // gesture code see the event.
        if(!this.canTouch) {
            return false;
        } else if(touchLocked) {
            return false;
        } else {
            super.onTouchEvent(event);
            this.touchTracker.dispatchTouch(event);
            // touchMode: 0 = none, 1 = drag, 2 = pinch zoom/rotate
            switch(event.getAction() & 255) {
                // Masking strips the pointer index so that pointer down (5) and pointer up (6)
                // match; 0 is down, 1 up, 2 move and 3 cancel.
                case 0:
                    downX = event.getX();
                    downY = event.getY();
                    // Each later move applies its offset to this snapshot instead of adding to the
                    // last frame.
                    savedMatrix.set(displayMatrix);
                    if(this.touchBitmapListener != null) {
                        this.touchBitmapListener.onTouchStateChanged(true);
                    }
                    break;
                case 1:
                case 3:
                case 6:
                    // Lifting any finger ends the gesture and resets to no mode, so a remaining
                    // finger does not drag until a new press.
                    if(touchMode == 2) {
                        this.finishZoom();
                    }

                    touchMode = 0;
                    this.invalidate();
                    if(this.touchBitmapListener != null) {
                        this.touchBitmapListener.onTouchStateChanged(false);
                    }
                    break;
                case 2:
                    if(touchMode == 2) {
                        displayMatrix.set(savedMatrix);
                        float rotation = TouchUtils.rotation(event);
                        // Scale is measured against the start spacing: fingers 200 px apart that
                        // spread to 300 px give 1.5. The translation is divided by the scale first
                        // because the following postScale multiplies it back, so the image follows
                        // the midpoint exactly.
                        float scale = TouchUtils.spacing(event) / startDistance;
                        PointF mid = new PointF();
                        TouchUtils.midPoint(mid, event);
                        displayMatrix.postTranslate((mid.x - startMidPoint.x) / scale, (mid.y - startMidPoint.y) / scale);
                        displayMatrix.postScale(scale, scale, startMidPoint.x, startMidPoint.y);
                        if(rotateEnabled) {
                            // Rotation is the change from the starting angle, turned about the
                            // current midpoint.
                            displayMatrix.postRotate(rotation - startDegree, mid.x, mid.y);
                        }

                        this.invalidate();
                    } else if(touchMode == 1) {
                        displayMatrix.set(savedMatrix);
                        displayMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                        this.invalidate();
                    }
                    break;
                case 5:
                    // A second finger switches to pinch mode and records the start spacing, angle
                    // and midpoint, plus a fresh matrix snapshot.
                    touchMode = 2;
                    startDistance = TouchUtils.spacing(event);
                    startDegree = TouchUtils.rotation(event);
                    savedMatrix.set(displayMatrix);
                    TouchUtils.midPoint(startMidPoint, event);
                    if(this.touchBitmapListener != null) {
                        this.touchBitmapListener.onTouchStateChanged(false);
                    }
            }

            return true;
        }
    }

    public void setIsCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setOnTouchBitmapInterface(MultiFaceView.OnTouchBitmapListener listener) {
        this.touchBitmapListener = listener;
    }

    public void setmIsFirstEnter(boolean isFirstEnter) {
        this.isFirstEnter = isFirstEnter;
    }

    /**
     * Receives true on the first press, and false on release, cancel or a lifted finger, or when a
     * second finger lands.
     */
    public interface OnTouchBitmapListener {
        void onTouchStateChanged(boolean touching);
    }
}
