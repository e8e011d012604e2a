/*
 * Displays a bitmap through the inherited display and overlay matrices and turns touches into
 * retouch input. The mode depends on which listener is set. Once a bitmap is loaded, the first
 * onSizeChanged fits it into the view, records the fitted display rectangle and allocates a
 * display-sized mask bitmap. paintPointAt maps touches through the inverted overlay matrix, paints
 * dots into that mask and hands the mask to the QuDouListener. zoomEyesAt maps touches through the
 * inverted display matrix and sends a normalized position and radius to the ZoomEyesListener.
 * onDraw draws the image, feeds the current matrix and rectangle back to the MagnifierListener,
 * and draws the pointer ring.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.view.MultiFaceBaseView;
import com.mt.mtxx.config.DisplayConfig;

public class MagnifierView extends MultiFaceBaseView {
    /**
     * Makes the fitting in onSizeChanged run only once, and only after a bitmap has been set.
     */
    private boolean layoutDone;
    /**
     * scale is the zoom accumulated by onScale and zoomAt since layout, starting at 1; fitScale is
     * the number of bitmap pixels per view pixel at the fitted size.
     */
    private float scale, fitScale; // 缩放比例
    private Bitmap magnifierBitmap;
    private Canvas magnifierCanvas;
    /**
     * magnifiedWidth and magnifiedHeight are the fitted on-screen size of the bitmap and also the
     * size of the mask bitmap; they stay 0 until layout runs.
     */
    private int magnifiedWidth, magnifiedHeight, viewWidth, viewHeight, bitmapWidth, bitmapHeight; //图片实际大小,控件实际大小,显示图片大小
    private RectF displayRect; //图片实际位置
    private float currentX, currentY;
    private float pointX, pointY;
    /**
     * Each default keeps the first non-null listener of its kind, so setOperateEnable can null the
     * active listeners and later restore them.
     */
    private QuDouListener quDouListener, defaultQuDouListener;
    private ZoomEyesListener zoomEyesListener, defaultZoomEyesListener;
    private MagnifierListener touchListener;
    private Paint strokePaint, fillPaint;
    private boolean multiFace, canShow = true;//判断有脸无脸还有能否可显示
    private boolean firstEnter;//判断是否是进入界面后第一次加载图片
    /**
     * Pointer radius in pixels: the zoom-eyes ring uses it directly, while the other ring and the
     * mask dots use penSize * density / 2.
     */
    public int penSize = 15;
    private boolean showPointer = false;//是否显示当前修图圆圈
    public boolean showAtCenter = false; //是否显示在界面中心
    private boolean overlayHidden = false;

    private boolean openOnDraw = true; // 为false时onDraw不绘制任何内容
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF boundsRect = new RectF();
    private Bitmap bitmap;

    public MagnifierView(Context context) {
        super(context);
        layoutDone = false;

        touchListener = new MagnifierListener(context, this);
        setOnTouchListener(touchListener);

        setFocusable(true);
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        layoutDone = false;

        touchListener = new MagnifierListener(context, this);
        setOnTouchListener(touchListener);

        setFocusable(true);
    }

    /**
     * Picks the limiting side: if the view is relatively narrower than the bitmap, width decides.
     * For a 1080x1920 view and a 3000x2000 bitmap, 0.5625 < 1.5, so the result is 3000/1080 ≈ 2.78
     * and the fitted size becomes 1080x720.
     */
    private float computeFitScale(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {//计算fitScale缩放比例
        if ((float) viewWidth / viewHeight < (float) bitmapWidth / bitmapHeight) {
            return (float) bitmapWidth / viewWidth;
        }
        return (float) bitmapHeight / viewHeight;
    }

    /**
     * Returns 1 when a QuDouListener is set, which wins if both are set, 2 when only a
     * ZoomEyesListener is set, and -1 when neither is, for example after setOperateEnable(false).
     */
    public int getMode() {
        if (quDouListener != null) {
            return 1;
        } else if (zoomEyesListener != null) {
            return 2;
        } else {
            return -1;
        }
    }

    public void onScale(float scale) {
        // Folds the factor into scale, which paintPointAt and zoomEyesAt use to convert the pen
        // size into image units.
        this.scale *= scale;
    }

    public void translate(float dx, float dy) {
        // Both matrices move together so the mask stays aligned with the image.
        displayMatrix.postTranslate(dx, dy);
        overlayMatrix.postTranslate(dx, dy);
        invalidate();
    }

    public void zoomAt(float x, float y, float factor, float rotation) {
        float sxy = 1.0f * factor;
        // Scales both matrices about the focus point and keeps scale equal to the zoom they have
        // accumulated since layout.
        this.scale *= factor;
        displayMatrix.postScale(sxy, sxy, x, y);
        overlayMatrix.postScale(sxy, sxy, x, y);
    }

    /**
     * Invalid bitmaps are ignored. The bitmap has to arrive before the view is sized, because
     * onSizeChanged only fits when a bitmap is already present.
     */
    public void loadBitmap(Bitmap bitmap, boolean isOnCreate) {
        if (BitmapHelper.isValid(bitmap)) {
            this.bitmap = bitmap;
            touchListener.setBitmap(this.bitmap);
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            setupBitmap(bitmap, isOnCreate);
        }
    }

    public void drawAnimation(Canvas canvas, boolean isFirstDraw) {
        if (isAnimating) {
            // Rebuilt from the start matrix on every frame, so each transform below depends on
            // total elapsed time rather than accumulating per frame. Speeds are per millisecond:
            // with animScaleSpeed 0.001 and 200 ms elapsed, the scale is 1.2.
            animMatrix.set(animStartMatrix);
            long elapsed = System.currentTimeMillis() - animStartTime;
            if (elapsed <= animDuration) {
                float dx = animTranslateSpeedX * elapsed;
                float dy = animTranslateSpeedY * elapsed;
                float scale;
                // A scale speed of exactly 1.0 is treated as no scaling.
                if (this.animScaleSpeed == 1.0F) {
                    scale = 1.0F;
                } else {
                    scale = 1.0F + this.animScaleSpeed * elapsed;
                    animMatrix.postScale(scale, scale, this.animCenter.x, this.animCenter.y);
                }

                animMatrix.postTranslate(dx, dy);
                if (animRotateSpeed != 0.0F) {
                    float rotate = animRotateSpeed * elapsed;
                    // Rotation pivots on the animation center after the translation has moved it.
                    animMatrix.postRotate(rotate, dx + this.animCenter.x, dy + this.animCenter.y);
                }

                // When isFirstDraw is false, only the timing advances and nothing is drawn.
                if (isFirstDraw) {
                    canvas.drawBitmap(bitmap, animMatrix, bitmapPaint);
                }
                // Requests the next frame until the duration has passed.
                invalidate();
            } else {
                // Once time runs out, the animation is ended and the frame is drawn with the
                // display matrix.
                endAnimation();
                if (isFirstDraw) {
                    canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
                }
            }
        } else {
            if (isFirstDraw) {
                canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
            }
        }
    }

    public void setOverlayHidden(boolean hidden) {
        overlayHidden = hidden;
        invalidate();
    }

    /**
     * Recycles the current mask and allocates an empty one at the fitted size, which clears every
     * painted dot. Layout must run first: while magnifiedWidth or magnifiedHeight is still 0,
     * Bitmap.createBitmap throws.
     */
    public void recreateMagnifierBitmap() { //获取新的bitmap
        com.renvozo.util.BitmapRecycleUtil.recycle(magnifierBitmap);
        magnifierBitmap = Bitmap.createBitmap(magnifiedWidth, magnifiedHeight, Bitmap.Config.ARGB_8888);
        magnifierCanvas = new Canvas(magnifierBitmap);
    }

    public void setPoint(float x, float y) {
        pointX = x;
        pointY = y;
    }

    public void setShowPointer(boolean showPointer) {
        this.showPointer = showPointer;
    }

    /**
     * Maps a view point into bitmap pixels through the inverse of displayMatrix. If that matrix
     * cannot be inverted, matrixNew stays the identity and the point is used unmapped.
     */
    public void zoomEyesAt(float x, float y) { //float[] points保存当前坐标点
        float[] points = new float[2];
        points[0] = x;
        points[1] = y;

        Matrix matrixNew = new Matrix();
        Matrix matrixOld = displayMatrix;
        matrixOld.invert(matrixNew);
        matrixNew.mapPoints(points); //映射到源图片上的坐标点,求出上述坐标点基于原图宽高的百分比

        if (zoomEyesListener != null) {
            float xx = points[0] / bitmapWidth; //基于原图的宽(百分比)
            float yy = points[1] / bitmapHeight; // 基于原图的高(百分比)
            Debug.debug("test", "mBitmapWidth = " + bitmapWidth + "mScale = " + scale + "bmpScale = " + fitScale);
            Debug.debug("test", "penSize = " + penSize + "(mBitmapWidth/bmpScale*mScale) = " + bitmapWidth / fitScale * scale);
            // Converts the pen radius from view pixels to a fraction of the image width, since
            // bitmapWidth / fitScale * scale is the displayed width. With a width of 3000,
            // fitScale 2.78 and scale 1, that width is about 1080, so penSize 15 gives about
            // 0.0139.
            float radius = penSize / (bitmapWidth / fitScale * scale); // 百分比半径(基于原图宽/高的百分比)
            float value = 60f; //百分比强度
            // Sent as [x fraction, y fraction, radius fraction, strength].
            zoomEyesListener.onZoomEyes(new float[]{xx, yy, radius, value});
        }
    }

    public void paintPointAt(float x, float y) {
        float[] points = new float[2];
        points[0] = x;
        points[1] = y;
        Matrix matrixNew = new Matrix();
        // Uses overlayMatrix, whose target is the display-sized mask, so the mapped point is in
        // mask pixels.
        Matrix matrixOld = overlayMatrix;
        matrixOld.invert(matrixNew);
        matrixNew.mapPoints(points);

        float xx, yy;
        xx = points[0] / magnifiedWidth;
        yy = points[1] / magnifiedHeight;

        // Points that fall outside the mask are dropped and the listener is not called.
        if (xx < 0 || yy < 0 || xx > 1 || yy > 1) {
            return;
        }
        Paint pa = new Paint();
        pa.setColor(Color.RED);
        pa.setStyle(Paint.Style.FILL);
        Debug.debug("test", " penSize/mScale = " + penSize / scale + "penSize = " + penSize + "mScale = " + scale);

        // The radius is divided by scale so that, as zoomAt zooms the overlay, the dot keeps the
        // pointer ring's on-screen radius of penSize * density / 2. Needs magnifierCanvas, which
        // exists only after layout.
        magnifierCanvas.drawCircle(points[0], points[1], penSize * DisplayConfig.density / scale / 2, pa);

        if (quDouListener != null) {
            // The listener always receives the same mask bitmap instance, holding every dot
            // painted since the mask was last recreated.
            quDouListener.onMaskUpdated(magnifierBitmap);
        }
    }

    /**
     * Stores the pointer position in view coordinates and redraws so the ring follows the finger.
     */
    public void setCurrentPoint(float currentX, float currentY) {
        this.currentX = currentX;
        this.currentY = currentY;
        Debug.debug("test", "getCurrentPoint x = " + currentX + "y = " + currentY);
        invalidate();
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (openOnDraw) {
            // multiFace is consumed after one frame: that frame draws the animation or the enter
            // animation, and later frames take the normal path.
            if (multiFace) {
                if (!firstEnter) {
                    drawAnimation(canvas, true);
                } else {
                    drawEnterAnimation(canvas, true);
                }
                afterMultiFaceDraw();
                multiFace = false;
            } else if (!isInEditMode() && BitmapUtil.isBitmapValid(bitmap) && displayRect != null) {
                try {
                    canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    return;
                }

                // Each frame hands the current matrix and fitted rectangle to the touch listener,
                // keeping its hit-testing in step with what is drawn.
                touchListener.setMatrix(displayMatrix);
                touchListener.setBorderRect(displayRect);

                //如果按下了当前修的区域就不显示当前的圆圈。
                if (!overlayHidden) {
                    // Paints are created lazily on the first draw, with colors picked by the mode
                    // active at that moment.
                    if (strokePaint == null) {
                        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        strokePaint.setStyle(Paint.Style.STROKE);
                        if (quDouListener != null) {
                            strokePaint.setColor(0xff00a2ff);
                        } else if (zoomEyesListener != null) {
                            strokePaint.setColor(0xffa9a9a9);
                        }
                        strokePaint.setAntiAlias(true);
                        strokePaint.setStrokeWidth(2 * DisplayConfig.density);
                    }

                    if (fillPaint == null) {
                        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        fillPaint.setStyle(Paint.Style.FILL);
                        if (quDouListener != null) {
                            fillPaint.setColor(0x4cffffff);
                        } else if (zoomEyesListener != null) {
                            fillPaint.setColor(0x4c080808);
                        }
                        fillPaint.setAntiAlias(true);
                    }
                    // Both modes need showPointer and canShow. The zoom-eyes pointer is a filled
                    // and outlined ring of radius penSize with a cross of half-length penSize / 3,
                    // using integer division (5 for 15); the other mode draws only an outline of
                    // radius penSize * density / 2.
                    if (showPointer && canShow) {
                        if (zoomEyesListener != null) {
                            canvas.drawCircle(currentX, currentY, penSize, fillPaint);
                            canvas.drawCircle(currentX, currentY, penSize, strokePaint);
                            canvas.drawLine(currentX - penSize / 3, currentY, penSize / 3 + currentX, currentY, strokePaint);
                            canvas.drawLine(currentX, currentY - penSize / 3, currentX, currentY + penSize / 3, strokePaint);
                        } else if (quDouListener != null) {
                            canvas.drawCircle(currentX, currentY, penSize * DisplayConfig.density / 2, strokePaint);
                        }
                    }

                    // showAtCenter moves the pointer to the view center, overwriting currentX and
                    // currentY, and draws regardless of showPointer, so both blocks can draw in
                    // the same frame.
                    if (showAtCenter) {
                        this.currentX = getWidth() / 2;
                        this.currentY = getHeight() / 2;

                        if (zoomEyesListener != null) {
                            canvas.drawCircle(currentX, currentY, penSize, fillPaint);
                            canvas.drawCircle(currentX, currentY, penSize, strokePaint);
                            canvas.drawLine(currentX - penSize / 3, currentY, penSize / 3 + currentX, currentY, strokePaint);
                            canvas.drawLine(currentX, currentY - penSize / 3, currentX, currentY + penSize / 3, strokePaint);
                        } else if (quDouListener != null) {
                            canvas.drawCircle(currentX, currentY, penSize * DisplayConfig.density / 2, strokePaint);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) {
            return;
        }
        // Runs once, on the first size change after a bitmap is known; later size changes keep the
        // original fit.
        if (!layoutDone && bitmap != null) {
            viewWidth = w;
            viewHeight = h;
            fitScale = computeFitScale(viewWidth, viewHeight, bitmap.getWidth(), bitmap.getHeight());

            magnifiedWidth = (int) (bitmapWidth / fitScale);
            magnifiedHeight = (int) (bitmapHeight / fitScale);

            // Centers the fitted image, so one of left and top is 0; for the 1080x1920 view with a
            // 1080x720 fit they are 0 and 600.
            int left = (viewWidth - magnifiedWidth) / 2;
            int top = (viewHeight - magnifiedHeight) / 2;
            displayRect = new RectF(left, top, left + magnifiedWidth, top + magnifiedHeight);

            try {
                magnifierBitmap = Bitmap.createBitmap(magnifiedWidth, magnifiedHeight, Bitmap.Config.ARGB_8888);
                magnifierCanvas = new Canvas(magnifierBitmap);
            } catch (OutOfMemoryError e) {
                Debug.error("内存空间不足。。。。");
                magnifierBitmap = Bitmap.createBitmap(magnifiedWidth, magnifiedHeight, Bitmap.Config.RGB_565);
                magnifierCanvas = new Canvas(magnifierBitmap);
            }

            // scale restarts at 1 because the fit is now held in fitScale.
            scale = 1.0f;
            layoutDone = true;
        }
    }

    /**
     * Like loadBitmap, but without setupBitmap and with only a null check.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            touchListener.setBitmap(this.bitmap);
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
        }
    }

    public void setCanShow(boolean display) {
        this.canShow = display;
    }

    public void setIsMultiFace(boolean face) {
        this.multiFace = face;
    }

    public void setLongPressCallback(MagnifierListener.MagnifierCallback longPressCallback) {
        touchListener.setListener(longPressCallback);
    }

    /**
     * Only the first listener set while no default exists becomes the default; passing null leaves
     * the default untouched.
     */
    public void setOnQuDouListener(QuDouListener listener) {
        this.quDouListener = listener;
        if (defaultQuDouListener == null) {
            defaultQuDouListener = listener;
        }
    }

    public void setOnZoomEyesListener(ZoomEyesListener listener) {
        this.zoomEyesListener = listener;
        if (defaultZoomEyesListener == null) {
            defaultZoomEyesListener = listener;
        }
    }

    public void setOpenOnDrawMethod(boolean openOnDraw)  {
        this.openOnDraw = openOnDraw;
    }

    /**
     * Disabling nulls both active listeners, so getMode returns -1 and no mask or zoom-eyes
     * callbacks happen; enabling restores the defaults.
     */
    public void setOperateEnable(boolean enable) {
        setOnQuDouListener(enable ? defaultQuDouListener : null);
        setOnZoomEyesListener(enable ? defaultZoomEyesListener : null);
        touchListener.setCanShow(enable);
    }

    public void setmIsFirstEnter(boolean mIsFirstEnter) {
        this.firstEnter = mIsFirstEnter;
    }

    public interface QuDouListener {
        /**
         * Receives the shared mask bitmap after each painted dot.
         */
        void onMaskUpdated(final Bitmap bitmap);
    }

    public interface ZoomEyesListener {
        /**
         * Receives [x, y, radius, strength], with the first three as fractions of the image size.
         */
        void onZoomEyes(final float[] mPoint);
    }

}
