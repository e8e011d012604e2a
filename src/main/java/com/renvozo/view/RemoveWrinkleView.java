/*
 * Paints brush strokes in bitmap coordinates and collects them in a mask the size of the edited
 * image. A touch down maps the finger into the bitmap through getImageInvertMatrix and starts
 * strokePath, and moves extend it. On the lift, endStroke burns the path into the mask and hands
 * the mask to the listener. While the finger is down, onDraw maps the path back through
 * displayMatrix to show it under the finger.
 */
package com.renvozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.util.TouchUtils;

/**
 * Brush view of the wrinkle and eraser editors: one finger paints a stroke of radius brushSize
 * (view px) into a mask the size of the bitmap, and when the finger lifts the mask goes to the
 * listener; two fingers pan and zoom while zooming is enabled.
 */
public class RemoveWrinkleView extends MultiFaceBaseView {
    /**
     * Radius in view pixels: strokes are drawn twice this wide, so the default 20 gives a 40 px
     * line on screen.
     */
    public int brushSize = 20;
    /** Shows the brush size as a circle in the middle while the size is chosen. */
    public boolean showBrushPreview;

    private OnRemoveBlackEyesListener listener;
    private boolean zoomEnable = true;
    private boolean operateEnable = true;
    /**
     * Kept across strokes, so it holds every stroke since the last clearMask; the listener gets
     * this same object each time.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    /**
     * Only read when the mask is created, so a change shows after clearMask.
     */
    private int maskBgColor = Color.TRANSPARENT;
    private final Path strokePath = new Path();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean stroking;

    /** Receives the painted mask when a stroke ends. */
    public interface OnRemoveBlackEyesListener {
        void applyBrushMask(Bitmap mask);
    }

    public RemoveWrinkleView(Context context) {
        this(context, null);
    }

    public RemoveWrinkleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round caps make the one-point path laid down on touch down show as a dot, so a tap still
        // marks the mask.
        for (Paint p : new Paint[]{maskPaint, strokePaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
        maskPaint.setColor(Color.WHITE);
        strokePaint.setColor(0x7FFFFFFF);
        previewPaint.setColor(0x7FFFFFFF);
    }

    /**
     * The mask is not dropped here; an existing mask keeps its old size until clearMask is called.
     */
    public void setBitmap(Bitmap bitmap) {
        setupBitmap(prepareBitmap(bitmap), false);
    }

    public void setOnRemoveBlackEyesListener(OnRemoveBlackEyesListener listener) {
        this.listener = listener;
    }

    public void setZoomEnable(boolean enable) {
        zoomEnable = enable;
    }

    public void setOperateEnable(boolean enable) {
        operateEnable = enable;
    }

    public void setMaskBgColor(int color) {
        maskBgColor = color;
    }

    public void setMaskPathColor(int color) {
        maskPaint.setColor(color);
    }

    /** Forgets the strokes painted so far. */
    public void clearMask() {
        maskBitmap = null;
        maskCanvas = null;
        strokePath.reset();
        postInvalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stroking) {
            strokePaint.setStrokeWidth(brushSize * 2);
            Path onView = new Path();
            // strokePath is in bitmap coordinates, so it is mapped into view space each frame. The
            // width is set on the view side, so the line looks brushSize*2 wide at any zoom.
            strokePath.transform(displayMatrix, onView);
            canvas.drawPath(onView, strokePaint);
        }
        if (showBrushPreview) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushSize, previewPaint);
        }
    }

    /**
     * This lines up with onDraw only when getImageInvertMatrix inverts displayMatrix. For a
     * display that scales by 2 and shifts 100 px right, view (300, 50) maps to bitmap (100, 25).
     */
    private float[] toBitmap(float x, float y) {
        float[] p = {x, y};
        getImageInvertMatrix().mapPoints(p);
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unclaimed, so the rest of it is not delivered here.
        if (touchLocked || getBitmapWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                if (operateEnable) {
                    float[] p = toBitmap(event.getX(), event.getY());
                    strokePath.reset();
                    strokePath.moveTo(p[0], p[1]);
                    strokePath.lineTo(p[0], p[1]);
                    stroking = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger drops the stroke without writing it to the mask. With zoom off,
                // touchMode stays 1 and moves do nothing until the next down.
                stroking = false;
                strokePath.reset();
                if (zoomEnable) {
                    touchMode = 2;
                    startDistance = TouchUtils.spacing(event);
                    savedMatrix.set(displayMatrix);
                    TouchUtils.midPoint(startMidPoint, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The matrix is rebuilt from savedMatrix on each move, not added up, and
                // startDistance > 0 keeps the division finite. Fingers that start 200 px apart and
                // are now 300 apart give scale 1.5; a midpoint moving from (500, 500) to (520,
                // 480) adds a shift of (20, -20).
                if (touchMode == 2 && startDistance > 0) {
                    float scale = TouchUtils.spacing(event) / startDistance;
                    android.graphics.PointF mid = new android.graphics.PointF();
                    TouchUtils.midPoint(mid, event);
                    displayMatrix.set(savedMatrix);
                    displayMatrix.postScale(scale, scale, startMidPoint.x, startMidPoint.y);
                    displayMatrix.postTranslate(mid.x - startMidPoint.x, mid.y - startMidPoint.y);
                } else if (stroking) {
                    float[] p = toBitmap(event.getX(), event.getY());
                    strokePath.lineTo(p[0], p[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (stroking) {
                    endStroke();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // A cancel drops the stroke without endStroke. After one of two fingers lifts,
                // touchMode 0 means the remaining finger neither paints nor zooms until a new
                // down.
                if (touchMode == 2) {
                    finishZoom();
                    commitZoom();
                }
                stroking = false;
                touchMode = 0;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void endStroke() {
        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(getBitmapWidth(), getBitmapHeight(), Bitmap.Config.ARGB_8888);
            maskBitmap.eraseColor(maskBgColor);
            maskCanvas = new Canvas(maskBitmap);
        }
        // The radius is in view pixels; on the bitmap it is as large as it looks on screen.
        Matrix inverse = getImageInvertMatrix();
        // With the bitmap shown at twice its size, the inverse halves lengths, so brushSize 20 is
        // 40 px wide on the view and 20 px on the mask.
        maskPaint.setStrokeWidth(inverse.mapRadius(brushSize * 2));
        maskCanvas.drawPath(strokePath, maskPaint);
        strokePath.reset();
        if (listener != null) {
            listener.applyBrushMask(maskBitmap);
        }
    }
}
