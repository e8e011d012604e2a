/*
 * Draws with the native magic pen on a GL surface: single-finger touches become stroke calls,
 * two-finger gestures zoom and pan the canvas, and a circular brush cursor is painted over the GL
 * content. onTouchEvent first feeds every event to the scale detector, then uses mIsSingleMode and
 * an 80 ms delay to decide whether a finger is drawing, passing onFingerDown/Move/Up a y flipped
 * to a bottom-up origin. The inner ScaleListener reads the same mIsSingleMode flag, so zoom and
 * pan act only when the view is not in single-finger mode. Pen work (rendering, translating,
 * scaling) is passed as Runnables to runOnDrawPen.
 */
package com.renvozo.meitupic.modularembellish.pen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.renvozo.core.magicpen.IMtPenCallback;
import com.renvozo.core.magicpen.MtPenGLSurfaceView;
import com.renvozo.core.magicpen.MtPenRenderer;
import com.renvozo.core.magicpen.NativeGLMagicPen;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;

/**
 * MTXXGLSurfaceView 是{@link MtPenGLSurfaceView}的子类，
 * 实现了对OpenGL画布的缩放和平移。并额外支持自定义的ScaleGestureDetector.OnScaleGestureListener
 * {@link #setScaleGestureDetector(ScaleGestureDetector)}
 */
public class MTXXGLSurfaceView extends MtPenGLSurfaceView {

    private static final String TAG = "MTXXGLSurfaceView";

    /**
     * Gates showCursor, hideCursor and onDraw; onTouchEvent also clears it while a second finger
     * is down and restores it afterwards.
     */
    private boolean cursorEnabled = false;
    private boolean cursorVisible = false;
    /**
     * radius holds the cursor diameter in pixels, because onDraw halves it.
     */
    private final CursorPaints cursorPaints = new CursorPaints();

    private PenSizeMatcher penSizeMatcher;
    private IMtPenCallback penCallback;

    ////////////////////////////////////////////////////////
    //新增一指时暂时关闭光标，回到单指绘制时再恢复
    private boolean pinchEnded = false;

    public MTXXGLSurfaceView(Context context) {
        this(context, null);
    }

    public MTXXGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //不在编辑器中编辑时，用默认方式设定Scale监听和笔刷大小，编辑器中忽略此步骤
        if (isInEditMode()) return;

        // The listener keeps the native pen returned here, and zoom is limited to between 0.5x and
        // 50x.
        this.setScaleGestureDetector(new ScaleGestureDetector(context, new ScaleListener(this.getRenderer().getMtNativePen(), 0.5f, 50f)));
        this.setDensity(DensityUtils.getDmDensity(context));

        // With no matcher set, 0.25 maps to 10 + 40 * 0.25 = 20 dp, or 40 px at density 2; width
        // and height are still 0 at this point, so the cursor point starts at the origin.
        this.setPenSize(0.25f);
        //设置背景颜色
        this.setBackgroundColor(44, 46, 48, 255);
        //强制onDraw()方法调用
        this.setWillNotDraw(false);
    }

    /**
     * Has no effect while the cursor is disabled; invalidate makes onDraw repaint the cursor.
     */
    public void showCursor() {
        if (cursorEnabled) {
            cursorVisible = true;
            this.invalidate();
        }
    }

    /**
     * 光标显示
     */
    public void setCursorEnabled(boolean cursorEnabled) {
        this.cursorEnabled = cursorEnabled;
    }

    public void hideCursor() {
        if (cursorEnabled) {
            cursorVisible = false;
            this.invalidate();
        }
    }

    /**
     * Does nothing if the renderer or its native pen is null; otherwise queues a RenderTask that
     * asks the pen to render to the view.
     */
    public void renderPen() {
        NativeGLMagicPen mtNativePen;
        final MtPenRenderer renderer = this.getRenderer();
        if (renderer != null && (mtNativePen = renderer.getMtNativePen()) != null) {
            runOnDrawPen(RenderTask.create(mtNativePen));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super, so the cursor sits over the content; radius / 2 is integer division,
        // so 41 gives 20.
        if (cursorEnabled) {
            if (cursorVisible) {
                canvas.drawCircle(mDrawPointX, mDrawPointY, cursorPaints.radius / 2, cursorPaints.fillPaint);
                canvas.drawCircle(mDrawPointX, mDrawPointY, cursorPaints.radius / 2, cursorPaints.strokePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, including the ones the switch below consumes early,
        // so it can track each pointer change.
        if (mScaleGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        mDrawPointX = event.getX();
        mDrawPointY = event.getY();
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Debug.d(TAG, "ACTION_DOWN");
                mIsSingleMode = true;
                this.invalidate();
                Debug.d(TAG, "invoke onFingerDown");
                // GL y grows upward, so a touch at y = 200 in a 1000-px-high view is passed as
                // 800.
                onFingerDown(mDrawPointX, this.getHeight() - mDrawPointY);
                // mDownTime starts the 80 ms wait that ACTION_MOVE needs before it draws.
                mDownTime = System.currentTimeMillis();

                if (penCallback != null) {
                    penCallback.onTouchBegan();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Debug.d(TAG, "ACTION_POINTER_DOWN");
                // Hides the cursor during the pinch; pinchEnded records that it was on, so
                // ACTION_MOVE can turn it back on.
                if (cursorEnabled) {
                    pinchEnded = true;
                    cursorEnabled = false;
                }
                mDownTime = System.currentTimeMillis();
                // Leaving single mode stops stroke moves and lets ScaleListener.onScale act.
                mIsSingleMode = false;
                this.invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Debug.d(TAG, "ACTION_POINTER_UP");
                // The count still includes the finger being lifted, so 2 means exactly one finger
                // remains; a new stroke starts under it.
                if (event.getPointerCount() == 2) {
                    mDownTime = System.currentTimeMillis();
                    this.invalidate();
                    mIsSingleMode = true;
                    // getX() with no index reads pointer 0, so when pointer 0 is the one lifting,
                    // the remaining finger is at index 1.
                    if (event.getActionIndex() == 0) {
                        mDrawPointX = event.getX(1);
                        mDrawPointY = event.getY(1);
                    }
                    Debug.d(TAG, "invoke onFingerDown");
                    onFingerDown(mDrawPointX, this.getHeight() - mDrawPointY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Debug.d(TAG, "ACTION_MOVE");
                // mIsProcessing is only set by an earlier drawing move, so the cursor returns one
                // move event after drawing has resumed.
                if (event.getPointerCount() == 1) {
                    //if pinch and then a new touch down.
                    if (pinchEnded && mIsProcessing) {
                        cursorEnabled = true;
                        pinchEnded = false;
                    }
                }

                if (mIsSingleMode) { // 需判断此次是单点移动还是多点移动
                    // 点击时间大于设定阈值，认为双指已操作完成，单指正在移动
                    if (System.currentTimeMillis() - mDownTime > 80) {
                        // mIsProcessing decides at ACTION_UP whether the stroke is finished or
                        // cancelled.
                        mIsOperated = true;
                        mIsProcessing = true;
                        Debug.d(TAG, "invoke onFingerMove");
                        onFingerMove(mDrawPointX, this.getHeight() - mDrawPointY);
                        this.invalidate();
                    } else {
                        // Moves within 80 ms of the last finger change are consumed without
                        // drawing and without invalidating.
                        return true;
                    }
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                Debug.d(TAG, "ACTION_UP");
                // A touch that never produced a drawing move ends with onCancelDrawing instead of
                // onFingerUp.
                if (mIsProcessing) {
                    mIsProcessing = false;
                    Debug.d(TAG, "invoke onFingerUp");
                    onFingerUp(mDrawPointX, this.getHeight() - mDrawPointY);
                } else {
                    if (penCallback != null) {
                        penCallback.onCancelDrawing();
                    }
                }
                this.invalidate();
                mIsSingleMode = false;
                break;
        }
        return true;
    }

    /**
     * 设置原图
     *
     * @param procedure ImageProcessProcedure 图像处理过程
     */
    public void setBackgroundImage(ImageProcessProcedure procedure) {
        // A null procedure leaves the current background unchanged.
        if (procedure != null) {
            this.setBackground(procedure.getProcessedImage(), null);
        }
    }

    @Override
    public void setCallback(IMtPenCallback callback) {
        super.setCallback(callback);
        // Kept here as well, so onTouchEvent can report touch begin and cancel.
        this.penCallback = callback;
    }

    /**
     * 设置笔刷大小
     *
     * @param penSize 笔刷大小比例
     */
    public void setPenSize(float penSize) {
        // Centers the cursor point, so a visible cursor previews the new size in the middle of the
        // view.
        mDrawPointX = this.getWidth() / 2;
        mDrawPointY = this.getHeight() / 2;
        float size;
        // The matcher's result is multiplied by density, so it is read as dp.
        if (penSizeMatcher != null) {
            size = penSizeMatcher.computeSize(penSize) * DensityUtils.getDensityValue();
        } else {
            // The default mapping is linear: 0 gives 10 dp and 1 gives 50 dp.
            size = 10 + (40 * penSize);
            size = size * DensityUtils.getDensityValue();
        }
        // The cast truncates, e.g. 20 dp at density 1.5 gives 30, but 20.7 becomes 20.
        cursorPaints.radius = (int) size;
        this.invalidate();
    }

    public void setPenSizeMatcher(PenSizeMatcher penSizeMatcher) {
        this.penSizeMatcher = penSizeMatcher;
    }

    /**
     * Maps the size ratio given to setPenSize to a cursor diameter in dp.
     */
    public interface PenSizeMatcher {
        float computeSize(float penSize);
    }

    private static class CursorPaints {
        Paint strokePaint;
        Paint fillPaint;
        int radius = 15;

        CursorPaints() {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(2);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            // A translucent white fill under the 2-px white outline.
            fillPaint.setColor(0x7fffffff);
            fillPaint.setAntiAlias(true);
        }
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * scale is the accumulated zoom, kept within [minScale, maxScale]; lastScale and
         * currentScale hold finger spans, not zoom values.
         */
        private float scale;
        private float lastScale;
        private float currentScale;

        private float focusX;
        private float focusY;
        private float lastFocusX;
        private float lastFocusY;

        /**
         * Running totals of the pan, reset to zero when the gesture ends at minimum zoom.
         */
        private float translateX;
        private float translateY;

        private final float minScale;
        private final float maxScale;

        private NativeGLMagicPen pen;

        ScaleListener(NativeGLMagicPen pen, float minScale, float maxScale) {
            this.pen = pen;
            this.scale = 1f;
            this.minScale = minScale;
            this.maxScale = maxScale;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false leaves the event unhandled, so the detector keeps accumulating span
            // change until a two-finger gesture handles it.
            if (mIsSingleMode) return false;
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            final float moveDistanceX = focusX - lastFocusX;
            final float moveDistanceY = focusY - lastFocusY;
            translateX += moveDistanceX;
            translateY += moveDistanceY;
            // The pan is queued before the scale, and y is negated because GL y grows upward.
            runOnDrawPen(new Runnable() {
                @Override
                public void run() {
                    pen.Translate(moveDistanceX, -moveDistanceY);
                }
            });

            lastFocusX = focusX;
            lastFocusY = focusY;

            currentScale = detector.getCurrentSpan();
            // Example: a span going from 200 to 300 gives 1.5, taking a zoom of 2 to 3, and the
            // result is then clamped.
            float factor = currentScale / lastScale;
            // A zero current span gives factor 0, which skips the update and leaves lastScale
            // unchanged.
            if (factor > 0.0f) {
                scale *= factor;
                if (scale > maxScale) {
                    scale = maxScale;
                } else if (scale < minScale) {
                    scale = minScale;
                }
                scaleOnDrawPen();
                lastScale = currentScale;
                return true;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Sets the baseline, so the first onScale sees no pan and a factor of 1.
            lastScale = detector.getCurrentSpan();
            currentScale = detector.getCurrentSpan();
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Clamps and sends the final zoom again; when the gesture ends at the minimum, the
            // offsets are reset and the pen is told TranslateInOrigin(0, 0).
            if (!mIsSingleMode) {
                if (scale > maxScale) {
                    scale = maxScale;
                } else if (scale < minScale) {
                    scale = minScale;
                }
                scaleOnDrawPen();
                if (scale <= minScale) {
                    translateX = 0.0f;
                    translateY = 0.0f;
                    runOnDrawPen(new Runnable() {
                        @Override
                        public void run() {
                            pen.TranslateInOrigin(0.0f, 0.0f);
                        }
                    });
                }
            }
        }

        /** The pen is used by the GL thread, so scaling is queued there like the other pen calls. */
        private void scaleOnDrawPen() {
            // The values are copied so the queued Runnable uses them as they are now, even if
            // later gestures change the fields first.
            final float s = scale;
            final float x = focusX;
            // Flipped to the GL bottom-up origin, the same way as the touch points.
            final float y = MTXXGLSurfaceView.this.getHeight() - focusY;
            runOnDrawPen(new Runnable() {
                @Override
                public void run() {
                    pen.ScaleWithFocusNoLimit(s, x, y);
                }
            });
        }
    }

}
