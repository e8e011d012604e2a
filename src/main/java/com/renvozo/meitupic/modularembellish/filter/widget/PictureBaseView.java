/*
 * Displays a bitmap through a Matrix that supports one-finger drag, pinch zoom, and combined
 * two-finger move and zoom. fitToView scales and centres the bitmap in the view. After a gesture,
 * updateMatrixValues refreshes the cached position and size, and fixBounds then works out a
 * corrective translation and scale. animateTransform applies that correction to matrix at once,
 * while drawBitmapWithAnimation eases the drawn image from the previous matrix over animDuration.
 * handleTouchMove needs savedMatrix, touchOffset, baseDistance and zoomCenter to have been set
 * when the gesture began. A watermark can be drawn through the same matrix, and the tap fields are
 * cleared by resetTouch.
 */
package com.renvozo.meitupic.modularembellish.filter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.common.R;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;

/**
 * BasePictureView
 *
 *
 */
public class PictureBaseView extends View {

    /*缩放移动的动画过渡*/
    public boolean animating; // 动画切换中
    /**
     * Holds matrix as it was before the animated change; animMatrix is rebuilt from it on every
     * frame.
     */
    public Matrix animStartMatrix = new Matrix(); // 动画开始绘制的Matri
    public Matrix animMatrix = new Matrix(); // 动画绘制的Matri
    private long animStartTime = -1; // 动画过渡开始时间
    /**
     * These per-millisecond rates are set by animateTransform and multiplied by the elapsed time
     * while drawing.
     */
    private float animDx; // 每毫秒x移动位移量
    private float animDy; // 每毫秒y移动位移量
    private float animScale; // 每毫秒scale 放大量
    public long animDuration = 130; // 动画时长
    public boolean animationStarted; // 动画开始标记

    /* 双击操作相关*/
    public long firstTapTime = -1; // 第一次双击时间戳
    public long secondTapTime = -1; // 第二次单击时间戳
    public long doubleTapTimeout = 300;
    public int clickCount = 0; // 点击次数
    public boolean maxScaleAdjustable = true;
    public PointData currentClickPoint = new PointData();
    public PointData prevClickPoint = new PointData();
    /**
     * Read from resources when the field is created.
     */
    public float doubleClickDistance = getResources().getDimension(R.dimen.double_click_distance); // 双击位置允许的误差距离

    // 水印设置
    protected Bitmap waterMarker = null; //底图水印
    protected Paint waterMarkPaint = null; //水印画笔

    // 加框自适应基础成员变量
    public boolean isFitDecoration = false; // 加框下是否要自适应显示
    /**
     * Used by fixBounds as the top and bottom inset when the bitmap is at least as tall as the
     * view.
     */
    public int heightDiff = 0;            // 位图上下与屏幕间距差值
    private RectF mappedRect = new RectF();   //转变后的Rect
    /**
     * With (0,0,1,1), markRect becomes the bitmap's full pixel rectangle.
     */
    private RectF unitRect = new RectF(0, 0, 1, 1); // 水印区域的单位区域
    private RectF markRect = new RectF();  //水印的Rect区域
    private Rect srcRect = new Rect(); //水印的源rect区域
    /**
     * Multiplies the paint's alpha in drawWaterMarker; at 1 the alpha is unchanged.
     */
    private float waterMarkAlpha = 1; // 水印显示透明度 0~1

    protected boolean interactive = true; // 控制是否可以双击，移动，滑动操作
    private final String TAG = PictureBaseView.class.getName();
    public void disable() {
        interactive = false;
    }

    // 双击后的动画过渡
    private boolean scaleInitialized; // 是否已初始换动画过渡


    public int viewWidth;
    public int viewHeight;

    // Touch Mode
    public final int MODE_NONE = 0;
    public final int MODE_DRAG = 1;
    public final int MODE_ZOOM = 2;
    public final int MODE_SCALE_TRANSLATE = 3;

    // Actually mode
    public int touchMode = MODE_NONE;

    // Touch Start Point
    public PointData touchOffset = new PointData();

    // Zoom Start Point
    public PointF zoomCenter = new PointF();

    // The baseDistance of two finger
    public float baseDistance = 1f;

    // set Original bitmap
    public Bitmap originalBitmap;

    // ImageView paint
    public Paint mainPaint;

    public Paint scalePaint;

    // Original Bitmap
    public Bitmap bitmap;

    // Centered offsets and current matrix translation
    public float translateX, translateY;
    public float currentX, currentY;

    // Current scaled Bitmap Width & Height
    public float scaledWidth, scaledHeight;

    public float[] matrixValues = new float[9];

    // Manipulate matrix
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();

    // detect click
    public float touchSlop = 10f;

    // Last scaled width
    public float lastScaledWidth;

    public PointF viewCenter = new PointF();

    public float currentScale = 1f;

    // Max Scale
    public float maxScale = 5f;

    public Handler handler = new Handler();

    // Fit to view floats
    public boolean fitted = false;
    public boolean fitWidth = true;

    public PointData firstPoint = new PointData(0, 0);
    public PointData secondPoint = new PointData(0, 0);

    /**
     * Wraps resetTouch in a Runnable so it can be posted to handler.
     */
    public Runnable resetTouchRunnable = new Runnable() {
        @Override
        public void run() {
            resetTouch();
        }
    };

    public PictureBaseView(Context context) {
        super(context);
        initPaints();
    }

    public PictureBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setFilterBitmap(true);
        scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setFilterBitmap(true);
        waterMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waterMarkPaint.setFilterBitmap(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
    }

    /**
     * The watermark draws only when it and the picture are valid; the whole watermark is placed
     * over unitRect's share of the picture.
     */
    private boolean hasValidBitmap() {
        // Refreshes srcRect and markRect on each call; mappedRect changes only in drawWaterMarker,
        // so containsPoint tests against the rectangle from the latest draw.
        boolean hasValidate = false;
        if (BitmapUtil.isBitmapValid(waterMarker) && BitmapUtil.isBitmapValid(bitmap)) {
            srcRect.set(0, 0, waterMarker.getWidth(), waterMarker.getHeight());
            markRect.set(unitRect.left * bitmap.getWidth(), unitRect.top * bitmap.getHeight(),
                    unitRect.right * bitmap.getWidth(), unitRect.bottom * bitmap.getHeight());
            hasValidate = true;
        }
        return hasValidate;
    }

    /**
     * Also clears the tap state through resetTouch.
     */
    private void stopAnimation() {
        animating = false;
        animationStarted = false;
        animMatrix.reset();
        animStartMatrix.reset();
        resetTouch();
    }

    /**
     * Returns the distance between the first two pointers, for example 50 for (0,0) and (30,40);
     * it falls back to 1 when the second pointer can't be read.
     */
    public float getPointerDistance(MotionEvent event) {
        float result = 1;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            result = (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException ex) {
        }
        return result;
    }

    public float getPointDistance(PointData pt1, PointData pt2) {
        return (float) Math.sqrt(((pt1.getX() - pt2.getX()) * (pt1.getX() - pt2.getX()) + (pt1.getY() - pt2.getY()) * (pt1.getY() - pt2.getY())));
    }

    /**
     * An invalid bitmap is ignored and the old one is kept; postInvalidate lets this be called off
     * the UI thread.
     */
    public void setBitmap(Bitmap bitmap, boolean resetTransform) {
        if (!BitmapUtil.isBitmapValid(bitmap)){
            return;
        }
        this.bitmap = bitmap;
        if (resetTransform) {
            this.scaledWidth = this.bitmap.getWidth();
            this.scaledHeight = this.bitmap.getHeight();
            fitToView();
        }
        postInvalidate();
    }

    /**
     * Each frame starts again from animStartMatrix and applies linear progress: a scale of 1 +
     * offset * animScale about zoomCenter, then a translation of offset * animDx and offset *
     * animDy. For example, a scale of 2 over 130 ms gives 1.5 at 65 ms. Invalidating keeps frames
     * coming until the duration passes; after that the animation stops and the final matrix is
     * drawn.
     */
    public void drawBitmapWithAnimation(Canvas canvas, Bitmap bitmap, Paint paint) {
        if (animating) {
            animMatrix.set(animStartMatrix);

            long offset = System.currentTimeMillis() - this.animStartTime;
            if (offset <= animDuration) {
                if(animScale != 1){
                    float w = 1f + offset * animScale;
                    animMatrix.postScale(w, w, this.zoomCenter.x, this.zoomCenter.y);
                }
                animMatrix.postTranslate(offset * animDx, offset * animDy);
                canvas.drawBitmap(bitmap, animMatrix, paint);
                this.invalidate();
                return;
            }else {
                stopAnimation();
                canvas.drawBitmap(bitmap, this.matrix, paint);
                return;
            }

        } else {
            canvas.drawBitmap(bitmap, this.matrix, paint);
        }
    }

    protected void drawWaterMarker(Canvas canvas, Paint paint) {
        if (hasValidBitmap()) {
            // The watermark rectangle in bitmap pixels is mapped through matrix into view
            // coordinates.
            mappedRect.set(markRect);
            matrix.mapRect(mappedRect);
            // 图层处理alpha 变化
            int alpha = 0xff;
            if (paint != null) {
                alpha = paint.getAlpha();
                paint.setAlpha((int) (alpha * waterMarkAlpha));
            }
            // 画底图水印，如果传入paint不为空，传入paint
            canvas.drawBitmap(waterMarker, srcRect, mappedRect, paint);
            // 重新赋值原来的透明度
            if (paint != null) {
                paint.setAlpha(alpha);
            }

        }
    }

    /**
     * If the second pointer can't be read, point keeps its previous value.
     */
    public void computeMidPoint(PointF point, MotionEvent event){
        try {
            float x = (event.getX(0) + event.getX(1)) / 2;
            float y = (event.getY(0) + event.getY(1)) / 2;
            point.set(x, y);
        } catch (IllegalArgumentException ex) {
        } catch (Exception e){
        }
    }

    protected boolean containsPoint(float x, float y) {
        if (hasValidBitmap()) {
            return mappedRect.contains(x, y);
        }
        return false;
    }

    /**
     * Needs a bitmap and a view size. In the default case the smaller ratio fits the whole bitmap:
     * with a 1080x1920 view and a 2000x1000 bitmap, scaleX is 0.54 and scaleY is 1.92, so the
     * scale is 0.54, fitWidth is true, the size becomes 1080x540 and translateY is 960 - 270 =
     * 690.
     */
    public void fitToView() {
        matrix.reset();
        float scaleX = (float) viewWidth / bitmap.getWidth();
        float scaleY = (float) viewHeight / bitmap.getHeight();
        float scale;
        // In decoration mode a non-square bitmap uses the larger ratio; a landscape bitmap
        // compares viewWidth divided by its height with scaleX.
        if (this.isFitDecoration && bitmap.getHeight() != bitmap.getWidth()) {
            fitWidth = scaleX > scaleY;
            if (bitmap.getHeight() > bitmap.getWidth()) {
                scale = Math.max(scaleX, scaleY);
            } else {
                scale = Math.max((float) viewWidth / bitmap.getHeight(), scaleX);
            }
        } else {
            fitWidth = scaleX < scaleY;
            scale = Math.min(scaleX, scaleY);
        }

        // When the fit needs more than maxScale, maxScale is raised to it and maxScaleAdjustable
        // is cleared.
        if(scale > maxScale){
            maxScale = scale;
            maxScaleAdjustable = false;
        }

        viewCenter.set(viewWidth / 2, viewHeight / 2);
        this.matrix.postScale(scale, scale);
        scaledWidth = bitmap.getWidth() * scale;
        scaledHeight = bitmap.getHeight() * scale;

        lastScaledWidth = scaledWidth;

        // These offsets would centre the scaled bitmap; one is negative when the bitmap is larger
        // than the view along that axis, and fixBounds branches on those signs.
        translateX = viewWidth / 2f - (scaledWidth / 2f);
        translateY = viewHeight / 2f - (scaledHeight / 2f);

        this.matrix.postTranslate(translateX, translateY);
        fitted = true;
    }

    /**
     * Every move rebuilds matrix from savedMatrix, so changes never add up from frame to frame;
     * resetTouch drops any tap being counted once a gesture moves.
     */
    public void handleTouchMove(MotionEvent event){
        if (event == null || !interactive) return;

        if (touchMode == MODE_DRAG) {
            resetTouch();
            matrix.set(savedMatrix);
            matrix.postTranslate(event.getX() - this.touchOffset.getX(), event.getY() - this.touchOffset.getY());
        } else if (touchMode == MODE_ZOOM) {
            resetTouch();
            fitted = false;
            float dist = getPointerDistance(event);
            // The current spread is divided by the spread at the start of the gesture; for
            // example, 300 / 200 gives 1.5.
            float scale = dist / baseDistance;
            matrix.set(savedMatrix);
            matrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);
        } else if (touchMode == MODE_SCALE_TRANSLATE){
            resetTouch();
            fitted = false;
            float dist = getPointerDistance(event);
            float scale = dist / baseDistance;
            matrix.set(savedMatrix);
            PointF centerPt = new PointF();
            computeMidPoint(centerPt, event);
            // The finger shift d is divided by the scale before scaling about zoomCenter c, so a
            // point p lands at (p - c) * s + c + d and the image follows the fingers at their true
            // speed.
            matrix.postTranslate((centerPt.x - this.touchOffset.getX()) / scale, (centerPt.y - this.touchOffset.getY()) / scale);//双指拖动+双指缩放
            matrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);//双指拖动+双指缩放
        }
    }

    /**
     * Reads only the X translation and the X scale, so the matrix is assumed to hold a uniform
     * scale with no rotation; this must run before fixBounds, which reads these fields.
     */
    public void updateMatrixValues() {
        this.matrix.getValues(matrixValues);
        currentX = matrixValues[Matrix.MTRANS_X];
        currentY = matrixValues[Matrix.MTRANS_Y];
        currentScale = matrixValues[Matrix.MSCALE_X];
        scaledWidth = bitmap.getWidth() * currentScale;
        scaledHeight = bitmap.getHeight() * currentScale;
        translateX = (viewWidth / 2f) - (scaledWidth / 2f);
        translateY = (viewHeight / 2f) - (scaledHeight / 2f);
    }

    /**
     * Chooses a correction from the signs of translateX and translateY. When the bitmap covers
     * both axes, gaps at the edges are closed, with heightDiff as the vertical inset. When it
     * covers only one axis, it is centred on the other. When it is smaller on both axes, it is
     * refitted and centred.
     */
    public void fixBounds() {
        float cScale = 1;
        // Rescale to the max scale at the end only if no bound fix was animated
        boolean needFixBound = false;

        if (currentScale >= maxScale) {
            needFixBound = true;
            // For example, with maxScale 5 and currentScale 6, cScale is about 0.833, and each
            // correcting offset is multiplied by it.
            cScale = maxScale / currentScale;
        }

        if (translateX <= 0 && translateY <= 0) {
            // x Position
            if (currentX > 0) { // -|<--->|
                if (currentY > this.heightDiff) {
                    // For example, with currentX at 40 (a gap on the left) and currentY past
                    // heightDiff, the bitmap moves left 40 and up by the overshoot.
                    this.animateTransform(-currentX * cScale, -(currentY - this.heightDiff) * cScale, cScale);
                    needFixBound = false;
                } else if (currentY + scaledHeight < viewHeight - this.heightDiff) {
                    this.animateTransform(-currentX * cScale, -(currentY + scaledHeight - (viewHeight - this.heightDiff)) * cScale, cScale);
                    needFixBound = false;
                } else {
                    this.animateTransform(-currentX * cScale, 0, cScale);
                    needFixBound = false;
                }
            } else if (currentX + scaledWidth < viewWidth) {// |<--->|-
                if (currentY > this.heightDiff) {
                    this.animateTransform(-(currentX + scaledWidth - viewWidth) * cScale, -(currentY - this.heightDiff) * cScale, cScale);
                    needFixBound = false;
                } else if (currentY + scaledHeight < viewHeight - this.heightDiff) {
                    this.animateTransform(-(currentX + scaledWidth - viewWidth) * cScale, -(currentY + scaledHeight - (viewHeight - this.heightDiff)) * cScale, cScale);
                    needFixBound = false;
                } else {
                    this.animateTransform(-(currentX + scaledWidth - viewWidth) * cScale, 0, cScale);
                    needFixBound = false;
                }
            } else if (currentY > this.heightDiff) { // | - | / |___|
                this.animateTransform(0, -(currentY - this.heightDiff) * cScale, cScale);
                needFixBound = false;
            } else if (currentY + scaledHeight < viewHeight - this.heightDiff) {
                this.animateTransform(0, -(currentY + scaledHeight - (viewHeight - this.heightDiff)) * cScale, cScale);
                needFixBound = false;
            }
        }

        // y Position
        if (translateX <= 0 && translateY > 0) {
            if (currentY != translateY && currentX <= 0 && currentX + scaledWidth >= viewWidth) {
                this.animateTransform(0, -(currentY - translateY) * cScale, cScale);
                needFixBound = false;
            }
            if (currentX > 0) { // -|<--->|
                this.animateTransform(-currentX * cScale, -(currentY - translateY) * cScale, cScale);
                needFixBound = false;
            }
            if (currentX + scaledWidth < viewWidth) { // |<--->|-
                this.animateTransform(-(currentX + scaledWidth - viewWidth) * cScale, -(currentY - translateY) * cScale, cScale);
                needFixBound = false;
            }
        }

        // x Position
        if (translateY <= 0 && translateX > 0) {
            if (currentX != translateX && currentY <= 0 && currentY + scaledHeight >= viewHeight) {
                this.animateTransform(-(currentX - translateX) * cScale, 0, cScale);
                needFixBound = false;
            }
            if (currentY > this.heightDiff) { // | - | / |___|
                this.animateTransform(-(currentX - translateX) * cScale, -currentY * cScale, cScale);
                needFixBound = false;
            }
            if (currentY + scaledHeight < viewHeight - this.heightDiff) {
                this.animateTransform(-(currentX - translateX) * cScale, -(currentY + scaledHeight - viewHeight) * cScale, cScale);
                needFixBound = false;
            }
        }

        // fit
        if (translateX > 0 && translateY > 0) {
            float sw = scaledWidth;
            float sh = scaledHeight;

            if(fitWidth){
                if (sw > sh) {
                    // For example, a viewWidth of 1080 and sw of 540 give a cScale of 2. Because
                    // scaling happens about viewCenter before the translation (c - b) * s, the
                    // bitmap centre b lands exactly on c.
                    cScale = viewWidth / sw;
                    zoomCenter.set(viewCenter);//| - |
                    this.animateTransform((zoomCenter.x - (currentX + sw / 2)) * cScale, (zoomCenter.y - (currentY + sh / 2)) * cScale, cScale);
                } else {
                    cScale = viewWidth / sw;
                    zoomCenter.set(viewCenter);// |_*_|
                    this.animateTransform((zoomCenter.x - (currentX + sw / 2)) * cScale, (zoomCenter.y - (currentY + sh / 2)) * cScale, cScale);
                }
            }else{
                // When the fit is height-bound, the scale brings the scaled height back to
                // viewHeight.
                cScale = viewHeight / sh;
                zoomCenter.set(viewCenter);
                this.animateTransform((zoomCenter.x - (currentX + sw / 2)) * cScale, (zoomCenter.y - (currentY + sh / 2)) * cScale, cScale);
            }

            fitted = true;
        }

        // This stays true only when the scale was at or above maxScale and no case above animated;
        // the bitmap then scales back to maxScale about the current zoomCenter.
        if (needFixBound) {
            this.animateTransform(0, 0, maxScale / currentScale);
        }
    }

    public void resetTouch() {
        // Clears all double-tap tracking so the next tap starts a new count.
        clickCount = 0;
        firstTapTime = -1;
        secondTapTime = -1;
        currentClickPoint.setXY(0, 0);
        prevClickPoint.setXY(0, 0);
    }


    public Bitmap getScaledWaterMarker() {
        return waterMarker;
    }

 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        // Refits only when a bitmap is already set.
        if(bitmap != null){
            fitToView();
        }

        Debug.info(TAG, ">>>width = " + w + " height=" + h);

    }

    public void setHeightDiff(int heightDiff) {
        this.heightDiff = heightDiff;
    }

    public void setIsFitDecoretion(boolean isFitDecoretion) {
        this.isFitDecoration = isFitDecoretion;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        if(BitmapUtil.isBitmapValid(originalBitmap)){
            this.originalBitmap = originalBitmap;
        }
    }

    /**
     * canvas 操作动画实现
     * @param dx x 轴变化位置
     * @param dy y 轴变化位置
     * @param scale 缩放比例
     */
    public void animateTransform(float dx, float dy, float scale) {

        // Does nothing when there is no change. For example, a dx of 130 over 130 ms gives a rate
        // of 1 px per ms.
        if (dx != 0 || dy != 0 || scale != 1) {
            this.animDx = dx / this.animDuration;
            this.animDy = dy / this.animDuration;

            this.animScale = 1f;
            if(scale != 1){
                this.animScale = (scale - 1f) / this.animDuration;
            }

            // matrix takes its final value at once and only the drawing is eased; the
            // scale-then-translate order matches the per-frame order, so the last frame equals
            // matrix.
            this.animStartMatrix.set(matrix);
            this.animationStarted = true;
            this.animating = true;
            this.animStartTime = System.currentTimeMillis();
            this.matrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y); //matrix scaleFix
            this.matrix.postTranslate(dx, dy);
            // Triggers the first animated frame; drawBitmapWithAnimation keeps invalidating after
            // that.
            this.postInvalidate();
        }

    }


}
