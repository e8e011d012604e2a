/*
 * Shows a bitmap behind a fixed clip box and lets the user drag and pinch it. Gestures rewrite
 * bitmapMatrix from touchStartMatrix. On release, adjustBitmapBounds works out the move and scale
 * that make the bitmap cover the box again. startAnimation sets bitmapMatrix to that target at
 * once, while drawAnimation eases animMatrix toward it over DURATION milliseconds with touches
 * locked. onDraw dims everything outside the box path and strokes its border. The box is built
 * only in onSizeChanged, so padding, radius and ratio must be set before layout.
 */
package com.renvozo.library.account.photocrop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.util.bitmap.BitmapUtil;

public class AccountSdkPhotoCropView extends View {

    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int NONE = 0;
    /**
     * Multiplier on the fitted scale that gives maxScale; zooming past maxScale springs back on
     * release.
     */
    private static final int MAX_FINGER_NUM = 3;
    /**
     * Length in milliseconds of the snap-back animation.
     */
    private static final long DURATION = 130;
    private int touchMode = NONE;
    private PointF lastTouchPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance at the start of a pinch; the pinch scale is the current distance divided by
     * this.
     */
    private float oldDistance = 1.0f;
    private float maxScale = 1.0f;
    //原图在初始状态下适应父布局的缩放比例
    private float fitScale;
    //动画状态
    private boolean animating = false;
    private boolean sizeReady = false;
    //动画其实状态
    private Matrix animStartMatrix = new Matrix();
    //动画中间过程Matrix
    private Matrix animMatrix = new Matrix();
    private long animStartTime = -1;
    private long animDuration = DURATION;
    /**
     * Per-millisecond growth of the scale factor, or exactly 1 as a marker that the animation does
     * no scaling.
     */
    private float animScaleStep;
    /**
     * Per-millisecond translation, so the offset at elapsed time t is t times this step.
     */
    private float animDx;
    private float animDy;
    /**
     * Set while an animation runs; onTouchEvent drops input until resetAnimation clears it.
     */
    private boolean touchLocked = false;
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int clipBoxWidth = 2;

    private int clipBoxPadding = 0;

    private float clipBoxRadius = 0f;

    /**
     * Zero means nothing outside the box is dimmed.
     */
    private int clipBoxColor = 0;

    /**
     * Box width divided by box height.
     */
    private float clipBoxRatio = 1.0f;

    private Path clipBoxPath = new Path();

    private RectF clipBoxRect = new RectF();

    /**
     * 用户设置的原始bitmap
     */
    private Bitmap mBitmap;
    /**
     * Bitmap size under the current scale, refreshed by updateBitmapValues.
     */
    private float bitmapDisplayWidth;
    private float bitmapDisplayHeight;
    /**
     * 原图左边距离View的距离
     **/
    private float bitmapLeft;
    /**
     * 原图上边距离View的距离
     **/
    private float bitmapTop;
    /**
     * Translation read from bitmapMatrix, which is the bitmap's on-screen top-left corner.
     */
    private float bitmapTransX;
    private float bitmapTransY;
    private float bitmapScale = 1.0f;
    private float[] matrixValues = new float[9];
    /**
     * 原始bitmap的缩放变换
     **/
    private Matrix bitmapMatrix = new Matrix();
    /**
     * Matrix at the start of the current gesture. Each move is applied to a copy of it, so every
     * event sets an absolute offset rather than adding to the last one.
     */
    private Matrix touchStartMatrix = new Matrix();
    /**
     * View宽
     **/
    private int viewWidth;
    /**
     * View高
     **/
    private int viewHeight;
    private PointF viewCenter = new PointF();
    /**
     * Bitmap's on-screen centre, used as the animation's scale pivot.
     */
    private PointF bitmapCenter = new PointF();

    public AccountSdkPhotoCropView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AccountSdkPhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * 求两个点之间的距离
     */
    private float spacing(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            return 1f;
        }
    }

    /**
     * Scales the bitmap to cover the view's width and the clip box's height (the view height if no
     * box exists yet) and centres it. Example: view 1080 by 1920, square box 1080 high, bitmap 720
     * by 480 gives scales 1.5 and 2.25. The larger, 2.25, is used, so the bitmap is 1620 by 1080
     * at (-270, 420), and maxScale is 6.75.
     */
    private void fitBitmap() {
        if (!BitmapUtil.isBitmapValid(mBitmap)) {
            return;
        }
        bitmapMatrix.reset();
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        float widthScale = viewWidth * 1.0f / bitmapWidth;
        float heightScale = viewHeight * 1.0f / bitmapHeight;
        if (clipBoxRect != null && clipBoxRect.height() > 0) {
            heightScale = clipBoxRect.height() * 1.0f / bitmapHeight;
        }
        float initScale = Math.max(widthScale, heightScale);
        maxScale = initScale * MAX_FINGER_NUM;
        viewCenter.set(viewWidth / 2, viewHeight / 2);
        this.fitScale = initScale;
        bitmapMatrix.postScale(initScale, initScale);
        bitmapDisplayWidth = mBitmap.getWidth() * initScale;
        bitmapDisplayHeight = mBitmap.getHeight() * initScale;
        bitmapLeft = viewWidth / 2 - bitmapDisplayWidth / 2;
        bitmapTop = viewHeight / 2 - bitmapDisplayHeight / 2;
        bitmapMatrix.postTranslate(bitmapLeft, bitmapTop);
        postInvalidate();
    }

    /**
     * Does nothing for a request with no change. Otherwise it stores per-millisecond steps (dx 65
     * over 130 ms gives 0.5 pixels per millisecond) and saves the current matrix as the start. It
     * then moves bitmapMatrix straight to the target, scaling about px,py and then translating, so
     * drawAnimation only interpolates the display.
     */
    private void startAnimation(float dx, float dy, float scaleStep, float px, float py) {
        if (dx == 0 && dy == 0 && scaleStep == 1) {
            return;
        }
        animDx = dx / animDuration;
        animDy = dy / animDuration;
        animScaleStep = 1.0f;
        if (scaleStep != 1) {
            animScaleStep = (scaleStep - 1.0f) / animDuration;
        }
        animStartMatrix.set(bitmapMatrix);
        touchLocked = true;
        animating = true;
        animStartTime = System.currentTimeMillis();
        bitmapMatrix.postScale(scaleStep, scaleStep, px, py);
        bitmapMatrix.postTranslate(dx, dy);
    }

    /**
     * XML attributes apply only when attrs is given. Then width, padding and radius default to 0
     * and the colour to the XML default, and the ratio is rect_width over rect_height (4 and 3
     * give 1.33). Without attrs the field defaults stand, and clipBoxColor stays 0.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, AccountResources.Styleable.AccountSdkPhotoCropView);
            clipBoxPadding = ta.getDimensionPixelOffset(AccountResources.Styleable.AccountSdkPhotoCropView_account_crop_padding, 0);
            clipBoxWidth = ta.getDimensionPixelOffset(AccountResources.Styleable.AccountSdkPhotoCropView_account_crop_width, 0);
            clipBoxColor = ta.getColor(AccountResources.Styleable.AccountSdkPhotoCropView_account_crop_color, Color.parseColor("#99000000"));
            clipBoxRadius = ta.getDimensionPixelOffset(AccountResources.Styleable.AccountSdkPhotoCropView_account_crop_radius, 0);
            int clipBoxRatioWidth = ta.getDimensionPixelOffset(AccountResources.Styleable.AccountSdkPhotoCropView_account_crop_rect_width, 1);
            int clipBoxRatioHeight = ta.getDimensionPixelOffset(AccountResources.Styleable.AccountSdkPhotoCropView_account_crop_rect_height, 1);
            clipBoxRatio = clipBoxRatioWidth * 1.0f / (clipBoxRatioHeight);
            ta.recycle();
        }
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(clipBoxWidth);
        try {
            // setLayerType exists only above API 10, and the view is then drawn on a software
            // layer.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds each frame from animStartMatrix. With t as elapsed milliseconds, it scales by 1
     * plus animScaleStep times t about bitmapCenter, translates by t times the steps, then
     * invalidates to schedule the next frame. Once t passes DURATION it clears the animation and
     * draws bitmapMatrix, which already holds the target.
     */
    private void drawAnimation(Canvas canvas) {
        if (animating) {
            animMatrix.set(animStartMatrix);
            long currentDuration = System.currentTimeMillis() - animStartTime;
            if (currentDuration > animDuration) { //动画结束时状态
                resetAnimation();
                canvas.drawBitmap(mBitmap, bitmapMatrix, null);
            } else {
                if (animScaleStep != 1) { //动画过程中状态
                    float scaleStep = 1 + animScaleStep * currentDuration;
                    animMatrix.postScale(scaleStep, scaleStep, bitmapCenter.x, bitmapCenter.y);
                }
                float dx = currentDuration * animDx;
                float dy = currentDuration * animDy;
                animMatrix.postTranslate(dx, dy);
                canvas.drawBitmap(mBitmap, animMatrix, null);
                invalidate();
            }
        } else {
            canvas.drawBitmap(mBitmap, bitmapMatrix, null);
        }

    }

    /**
     * Leaves point unchanged if the second pointer cannot be read.
     */
    private void calcMidPoint(PointF point, MotionEvent event) {
        try {
            point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * bitmapLeft and bitmapTop give where the bitmap would sit if centred in the view, not where
     * it actually is.
     */
    private void updateBitmapValues() {
        if (!BitmapUtil.isBitmapValid(mBitmap)) {
            return;
        }
        bitmapMatrix.getValues(matrixValues);
        bitmapTransX = matrixValues[Matrix.MTRANS_X];
        bitmapTransY = matrixValues[Matrix.MTRANS_Y];
        bitmapScale = matrixValues[Matrix.MSCALE_X];
        bitmapDisplayWidth = mBitmap.getWidth() * bitmapScale;
        bitmapDisplayHeight = mBitmap.getHeight() * bitmapScale;
        bitmapLeft = viewWidth / 2 - bitmapDisplayWidth / 2;
        bitmapTop = viewHeight / 2 - bitmapDisplayHeight / 2;
    }

    private void resetAnimation() {
        animating = false;
        touchLocked = false;
        animMatrix.reset();
        animStartMatrix.reset();
    }

    private void adjustBitmapBounds() {

        if (!BitmapUtil.isBitmapValid(mBitmap)) {
            return;
        }
        boolean zoomIn = false;
        float scaleRatio = 1f;
        // Compares against the bitmapScale cached at the last draw, before the refresh below.
        if (bitmapScale > maxScale) { //缩放超过一定比例，缓慢回弹
            zoomIn = true;
            scaleRatio = maxScale / bitmapScale;
        }
        updateBitmapValues();
        bitmapCenter.set(bitmapTransX + bitmapDisplayWidth / 2,
                bitmapTransY + bitmapDisplayHeight / 2);
        float centerDeltaX = 0;
        float centerDeltaY = 0;
        Matrix m = new Matrix();
        // For an over-zoom, the corrected layout is measured on a copy scaled down about the last
        // pinch midpoint. startAnimation scales about bitmapCenter instead, so centerDeltaX/Y (the
        // centre's shift between the two pivots) is added to each translation to reach that same
        // matrix.
        if (zoomIn) {
            m.set(bitmapMatrix);
            m.postScale(scaleRatio, scaleRatio, midPoint.x, midPoint.y);
            //更新值
            m.getValues(matrixValues);
            bitmapTransX = matrixValues[Matrix.MTRANS_X];
            bitmapTransY = matrixValues[Matrix.MTRANS_Y];
            bitmapScale = matrixValues[Matrix.MSCALE_X];
            bitmapDisplayWidth = mBitmap.getWidth() * bitmapScale;
            bitmapDisplayHeight = mBitmap.getHeight() * bitmapScale;
            bitmapLeft = viewWidth / 2 - bitmapDisplayWidth / 2;
            bitmapTop = viewHeight / 2 - bitmapDisplayHeight / 2;
            //计算平移量
            centerDeltaX = bitmapTransX + bitmapDisplayWidth / 2 - bitmapCenter.x;
            centerDeltaY = bitmapTransY + bitmapDisplayHeight / 2 - bitmapCenter.y;
        }
        float scaleFactor = Math.max(clipBoxRect.width() * 1.0f / bitmapDisplayWidth,
                clipBoxRect.height() * 1.0f / bitmapDisplayHeight);
        // Above 1 when the bitmap no longer covers the box in some direction. It then grows by
        // that factor about its centre, and the centre moves onto the box centre. Example: a 1080
        // square box over a 900 by 1200 bitmap gives 1.2 and 0.9, so it grows by 1.2.
        if (scaleFactor > 1) {
            float dx = clipBoxRect.centerX() - bitmapCenter.x;
            float dy = clipBoxRect.centerY() - bitmapCenter.y;
            startAnimation(dx, dy, scaleFactor, bitmapCenter.x, bitmapCenter.y);
            return;
        }
        // Gaps between the bitmap's top-left corner and the box's; a positive value means that
        // edge lies inside the box and must move left or up by that much.
        float dl = this.bitmapTransX - clipBoxRect.left;
        float dt = bitmapTransY - clipBoxRect.top;
        float height = clipBoxRect.height();
        float width = clipBoxRect.width();
        float targetDx;
        float targetDy;

        if (dl > 0) {
            if (dt < 0) {
                targetDx = -dl;
                // With the top above the box, the bitmap moves down only by the gap at the box
                // bottom. Box top 420 and height 1080, bitmap top 300 and height 1080 give dt of
                // -120 and 960 pixels below the box top, so it moves down 120.
                targetDy = Math.max(height - (bitmapDisplayHeight + dt), 0);
                if (bitmapDisplayHeight < height) {
                    targetDy = -((bitmapDisplayHeight - height) / 2 + dt);
                }
                if (bitmapDisplayWidth < width) {
                    targetDx = -((bitmapDisplayWidth - width) / 2 + dl);
                }
                startAnimation(centerDeltaX + targetDx, targetDy + centerDeltaY, scaleRatio, bitmapCenter.x, bitmapCenter.y);
            } else {
                targetDx = -dl;
                targetDy = -dt;
                if (bitmapDisplayHeight < height) {
                    targetDy = -((bitmapDisplayHeight - height) / 2 + dt);
                }
                if (bitmapDisplayWidth < width) {
                    targetDx = -((bitmapDisplayWidth - width) / 2 + dl);
                }
                startAnimation(centerDeltaX + targetDx, targetDy + centerDeltaY, scaleRatio, bitmapCenter.x, bitmapCenter.y);
            }
        } else {
            if (dt < 0) {
                // With the left edge already outside the box, the bitmap moves right only by the
                // gap at the box's right side.
                targetDx = Math.max(width - (bitmapDisplayWidth + dl), 0);
                targetDy = Math.max(height - (bitmapDisplayHeight + dt), 0);
                if (bitmapDisplayHeight < height) {
                    targetDy = -((bitmapDisplayHeight - height) / 2 + dt);
                }
                if (bitmapDisplayWidth < width) {
                    targetDx = -((bitmapDisplayWidth - width) / 2 + dl);
                }
                startAnimation(centerDeltaX + targetDx, targetDy + centerDeltaY, scaleRatio, bitmapCenter.x, bitmapCenter.y);
            } else {
                targetDx = Math.max(width - (bitmapDisplayWidth + dl), 0);
                targetDy = -dt;
                if (bitmapDisplayHeight < height) {
                    targetDy = -((bitmapDisplayHeight - height) / 2 + dt);
                }
                startAnimation(centerDeltaX + targetDx, targetDy + centerDeltaY, scaleRatio, bitmapCenter.x, bitmapCenter.y);
            }
        }
    }

    /**
     * Returns the view's own matrix, which later gestures keep changing.
     */
    public Matrix getBitmapMatrix() {
        return this.bitmapMatrix;
    }

    /**
     * The x scale cached by updateBitmapValues at the last draw or bounds check.
     */
    public float getBitmapScale() {
        return bitmapScale;
    }

    /**
     * The view's own box, rebuilt in place by onSizeChanged.
     */
    public RectF getCropRect() {
        return clipBoxRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing, the box included, is drawn until a valid bitmap is set.
        if (BitmapUtil.isBitmapValid(mBitmap)) {
            updateBitmapValues();
            drawAnimation(canvas);
            canvas.save();
            // Clipping to everything outside the box path makes drawColor dim only the surround;
            // restore removes the clip before the border is stroked.
            canvas.clipPath(clipBoxPath, Region.Op.DIFFERENCE);
            if (clipBoxColor != 0) {
                canvas.drawColor(clipBoxColor);
            }
            canvas.restore();
            canvas.drawRoundRect(clipBoxRect, clipBoxRadius, clipBoxRadius, borderPaint);
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The box spans the width less padding on each side, takes its height from the ratio and
        // is centred vertically. For 1080 by 1920 with padding 40 and ratio 1, it runs from (40,
        // 460) to (1040, 1460), and the bitmap is refitted to it.
        sizeReady = true;
        viewWidth = w;
        viewHeight = h;
        float clipBoxHeight = (viewWidth - 2.0f * clipBoxPadding) / clipBoxRatio;
        clipBoxRect.left = clipBoxPadding;
        clipBoxRect.top = (h / 2 - clipBoxHeight / 2);
        clipBoxRect.right = (w - clipBoxPadding);
        clipBoxRect.bottom = clipBoxHeight + clipBoxRect.top;
        clipBoxPath.reset();
        clipBoxPath.addRoundRect(clipBoxRect, clipBoxRadius, clipBoxRadius, Path.Direction.CCW);
        fitBitmap();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //触摸锁定状态下不进行手势识别
        if (touchLocked) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = DRAG;
                touchStartMatrix.set(bitmapMatrix);
                lastTouchPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a pinch from the current matrix. Once any
                // finger lifts, the mode is NONE, so the remaining finger does nothing until a new
                // gesture begins.
                touchMode = ZOOM;
                touchStartMatrix.set(bitmapMatrix);
                oldDistance = spacing(event);  //计算两点移动的距离
                calcMidPoint(midPoint, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                // Every release snaps the bitmap back so it covers the box.
                adjustBitmapBounds();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    bitmapMatrix.set(touchStartMatrix);
                    float deltaX = event.getX() - lastTouchPoint.x;
                    float deltaY = event.getY() - lastTouchPoint.y;
                    bitmapMatrix.postTranslate(deltaX, deltaY);
                } else if (touchMode == ZOOM) {
                    float newDistance = spacing(event);
                    // Fingers 200 apart at the start and 300 apart now give a scale of 1.5 about
                    // the starting midpoint.
                    float scale = (newDistance / oldDistance);
                    bitmapMatrix.set(touchStartMatrix);
                    bitmapMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
                break;
        }
        postInvalidate();
        return true;
    }

    /**
     * Fits at once only after the first size change; before that, onSizeChanged does the fitting.
     */
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        if (BitmapUtil.isBitmapValid(mBitmap) && sizeReady) {
            fitBitmap();
        }
    }

    /**
     * Padding, radius and ratio take effect only at the next onSizeChanged, which rebuilds the
     * box.
     */
    public void setClipBoxPadding(int clipBoxPadding) {
        this.clipBoxPadding = clipBoxPadding;
    }

    public void setClipBoxRadius(float clipBoxRadius) {
        this.clipBoxRadius = clipBoxRadius;
    }

    public void setClipBoxRatio(float clipBoxRatio) {
        this.clipBoxRatio = clipBoxRatio;
    }

    /**
     * Unlike the other setters, this updates the paint, so the new width shows at the next draw.
     */
    public void setClipBoxWidth(int clipBoxWidth) {
        this.clipBoxWidth = clipBoxWidth;
        if (borderPaint != null) {
            borderPaint.setStrokeWidth(clipBoxWidth);
        }
    }
}
