/*
 * Shows a bitmap fitted and centered inside the view and lets the user choose a crop box over it,
 * held in view coordinates in cropRect. A bitmap is stored first through one of the setBitmap
 * methods. The first size change, or a later reset, then runs layoutCrop, which builds imageMatrix
 * from bitmap pixels to the on-screen imageBounds and derives the starting box. The box is moved
 * by a one-finger drag inside it, scaled by a two-finger pinch, and resized through eight handle
 * ImageViews at its corners and edge midpoints; each of these gestures ends in clampCropRect,
 * which clips the box to the image, repositions the handles and commits the result.
 * switchCropRatio replaces the box with the largest centered box of a ratio and animates toward it
 * frame by frame from onDraw, while getters map the box back to bitmap pixels, to fractions of the
 * image, or to output pixels scaled by displayRatio.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.modularembellish.EmbellishResources;

public final class EditCropView extends ViewGroup implements View.OnTouchListener {

    /**
     * cutModeToRatio turns each mode into a width:height pair: MODE_ORIGINAL uses the bitmap's own
     * pixel size, MOED_FREE_CUT gives 0:0, which the rest of the class reads as free cropping, and
     * the others give their fixed pairs.
     */
    @SuppressWarnings("unused")
    public enum CutMode {
        MODE_ORIGINAL, // 原大小
        MOED_FREE_CUT, // 自由剪裁
        MOED_1_1,      // 1:1
        MOED_2_3,      // 2:3
        MOED_3_2,      // 3:2
        MOED_3_4,      // 3:4
        MOED_4_3,      // 4:3
        MOED_9_16,     // 9:16
        MOED_16_9      // 16:9
    }

    // 触摸模式
    private enum TouchMode {
        /**
         * MODE_DRAG and MODE_SCALE are entered from onTouchEvent and cleared when any finger
         * lifts; MODE_LOCK is set by lockTouch, including when layoutCrop finds the image too
         * small, and makes both touch handlers swallow every event until unlockTouch or reset.
         */
        MODE_NONE,   // 无
        MODE_DRAG,   // 拖动
        MODE_SCALE,  // 缩放
        MODE_LOCK    // 锁定（禁止触摸）
    }

    // 六个四角的图像
    private Drawable cornerLeftTopDrawable = null;
    private Drawable cornerRightTopDrawable = null;
    private Drawable cornerRightBottomDrawable = null;
    private Drawable cornerLeftBottomDrawable = null;
    private Drawable edgeHorizontalDrawable;
    private Drawable edgeVerticalDrawable;
    /**
     * Index order matters everywhere: 0 to 3 are the top-left, top-right, bottom-right and
     * bottom-left corners, and 4 to 7 the midpoints of the top, right, bottom and left edges,
     * matching the anchor points built in clampCropRect and the branches of resizeByCorner.
     */
    private ImageView[] cornerViews = new ImageView[8];  // 八个角

    private int viewWidth;
    private int viewHeight;
    /**
     * Smallest crop box size in view pixels, recomputed by updateCropScale and enforced when
     * pinching and when resizing through handles.
     */
    private float minCropWidth;
    private float minCropHeight;

    // 编辑控件边框间距（默认为0）
    private int inset;

    private Bitmap bitmap;

    private Paint bitmapPaint;   // 位图画笔
    private Paint maskPaint;     // 遮罩画笔
    private Paint borderPaint;   // 边框画笔
    private Paint textPaint;     // 裁剪信息画笔

    // 裁剪的比例值，任一为0时为自由裁剪模式
    private Point cropRatio;

    private Path maskPath;
    /**
     * Makes onSizeChanged run layoutCrop only for the first size the view gets.
     */
    private boolean hasLaidOut = false;

    /**
     * Current crop box in view coordinates after layout; layoutCrop briefly treats it as bitmap
     * pixels before mapping it through imageMatrix.
     */
    private RectF cropRect;

    private TouchMode touchMode;
    /**
     * Anchor for dragging; moved to the latest touch after each move, so each move applies only
     * the change since the previous event.
     */
    private PointF touchDownPoint;
    private PointF firstPointer;
    private PointF secondPointer;
    /**
     * Finger spread and crop box captured when the pinch starts; every move scales from these, so
     * rounding does not build up across moves.
     */
    private float scaleStartDistance;
    private RectF scaleStartRect;
    /**
     * True from the first user change until reset; only its false-to-true transition triggers
     * onAdjustStart.
     */
    private boolean isAdjusting;

    private RectF animStartRect;
    private RectF animEndRect;
    private RectF animatedRect = new RectF(); // 动画过程中的裁剪框
    /**
     * Per-millisecond change of the left, right, top and bottom edges, in that order, filled by
     * computeAnimationSpeed.
     */
    private float[] animStep;
    private long animDuration;
    private long animStartTime;
    private boolean isAnimating;

    /**
     * Factor from bitmap pixels to output pixels; it multiplies the bitmap size in every
     * minimum-length test and in the size label.
     */
    private float displayRatio; // 显示比例
    /**
     * Measured in output pixels, that is bitmap pixels times displayRatio; zero disables the
     * minimum checks in updateCropScale, layoutCrop and switchCropRatio.
     */
    private int minimumCropLength = 80; // 裁剪框的最小边长
    private boolean isAtMinimumSize = false; // 原图是否小于最小边长
    private RectF imageBounds; // 绘图区域
    /**
     * Maps bitmap pixels to view coordinates with a uniform scale and centering, so it holds only
     * scale and translation.
     */
    private Matrix imageMatrix; // 缩放矩阵
    /**
     * Scratch matrix refilled by getCropSelectedRectF on each call.
     */
    Matrix inverseMatrix; // 逆向缩放矩阵
    private String sizeText;   // 大小文字
    private Rect textBounds;   // 文字范围
    /**
     * Bitmap bounds in its own pixels, starting at 0,0; null until a bitmap is set, and layoutCrop
     * does nothing while it is null or empty.
     */
    private Rect targetRect;   // 原始图片范围
    private Rect cropRectPixels;    // 裁剪框以像素为单位的范围
    private final RectF lastCropRect = new RectF(); // 上一个裁剪框，用于保存切换比例时的开始动画范围
    private RectF cropRatioRect;                    // 裁剪框以图片比例为单位的范围
    /**
     * Where each handle was first pressed, in that handle's own coordinates; created lazily on the
     * first press and zeroed on release.
     */
    private PointF[] cornerTouchPoints;
    /**
     * Per handle, whether the finger has passed the touch slop since it went down; resizing begins
     * only after that.
     */
    private boolean[] cornerMoved;
    private OnCropErrorListener errorListener;
    private OnCutTouchListener cutTouchListener;

    public EditCropView(Context context) {
        this(context, null);
    }

    public EditCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads the handle images first, from XML attributes with default drawables or from a fixed
     * set when no attributes are given, because the assignment loop after the inflate reads those
     * fields. Touches on every handle are routed to onTouch.
     */
    public EditCropView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        imageBounds = new RectF();
        cropRect = new RectF();
        sizeText = "";
        textBounds = new Rect();
        targetRect = null;
        cornerTouchPoints = new PointF[8];
        cornerMoved = new boolean[8];
        imageMatrix = new Matrix();
        inverseMatrix = new Matrix();
        cropRatio = new Point(0, 0);
        displayRatio = 1.0f;
        cropRatioRect = new RectF();
        cropRectPixels = new Rect();
        maskPath = new Path();
        touchMode = TouchMode.MODE_NONE;
        touchDownPoint = new PointF();
        firstPointer = new PointF();
        secondPointer = new PointF();
        scaleStartRect = new RectF();
        scaleStartDistance = 0.0f;
        cutTouchListener = null;

        isAdjusting = false;

        animStartRect = new RectF();
        animEndRect = new RectF();
        animDuration = 300;
        isAnimating = false;
        animStartTime = -1;
        animStep = new float[4];

        // 使ViewGroup调用自身的onDraw方法
        setWillNotDraw(false);

        // region 设置附框
        if (attrs != null) {
            // Each of the six attributes falls back to its own default drawable when the XML does
            // not set it.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, EmbellishResources.Styleable.IMGEditClipView);
            int leftTopResId = typedArray.getResourceId(
                    EmbellishResources.Styleable.IMGEditClipView_cornerSrcLT,
                    EmbellishResources.Drawable.meitu_edit__crop_button_left_top);
            int rightTopResId = typedArray.getResourceId(
                    EmbellishResources.Styleable.IMGEditClipView_cornerSrcRT,
                    EmbellishResources.Drawable.meitu_edit__crop_button_right_top);
            int rightBottomResId = typedArray.getResourceId(
                    EmbellishResources.Styleable.IMGEditClipView_cornerSrcRB,
                    EmbellishResources.Drawable.meitu_edit__crop_button_right_bottom);
            int leftBottomResId = typedArray.getResourceId(
                    EmbellishResources.Styleable.IMGEditClipView_cornerSrcLB,
                    EmbellishResources.Drawable.meitu_edit__crop_button_left_bottom);
            int horizontalResId = typedArray.getResourceId(
                    EmbellishResources.Styleable.IMGEditClipView_cornerSrcH,
                    EmbellishResources.Drawable.meitu_edit__crop_button_h);
            int verticalResId = typedArray.getResourceId(
                    EmbellishResources.Styleable.IMGEditClipView_cornerSrcV,
                    EmbellishResources.Drawable.meitu_edit__crop_button_v);
            setCornerResources(leftTopResId, rightTopResId, leftBottomResId, rightBottomResId, horizontalResId, verticalResId);
            typedArray.recycle();
        } else {
            setCornerResources(
                    EmbellishResources.Drawable.meitu_edit__crop_button_shape_lt,
                    EmbellishResources.Drawable.meitu_edit__crop_button_shape_rt,
                    EmbellishResources.Drawable.meitu_edit__crop_button_shape_lb,
                    EmbellishResources.Drawable.meitu_edit__crop_button_shape_rb,
                    EmbellishResources.Drawable.meitu_edit__crop_button_hshape,
                    EmbellishResources.Drawable.meitu_edit__crop_button_vshape);
        }
        // endregion

        // region 边框
        inset = dpToPx(0);
        // Inflates the eight handle ImageViews directly into this group; they are positioned only
        // by clampCropRect, since onLayout places nothing.
        LayoutInflater.from(context).inflate(EmbellishResources.Layout.meitu_edit__img_edit_clip_view, this, true);

        // 获取控件
        cornerViews[0] = (ImageView) findViewById(EmbellishResources.Id.img_edit_clip_view_corner_1);
        cornerViews[1] = (ImageView) findViewById(EmbellishResources.Id.img_edit_clip_view_corner_2);
        cornerViews[2] = (ImageView) findViewById(EmbellishResources.Id.img_edit_clip_view_corner_3);
        cornerViews[3] = (ImageView) findViewById(EmbellishResources.Id.img_edit_clip_view_corner_4);
        cornerViews[4] = (ImageView) findViewById(EmbellishResources.Id.img_edit_clip_view_corner_5);
        cornerViews[5] = (ImageView) findViewById(EmbellishResources.Id.img_edit_clip_view_corner_6);
        cornerViews[6] = (ImageView) findViewById(EmbellishResources.Id.img_edit_clip_view_corner_7);
        cornerViews[7] = (ImageView) findViewById(EmbellishResources.Id.img_edit_clip_view_corner_8);
        // Corner handles get their own corner images; the top and bottom midpoints share the
        // horizontal image and the left and right midpoints share the vertical one.
        for (int i = 0; i < cornerViews.length; i++) {
            switch (i) {
                case 0:
                    cornerViews[i].setImageDrawable(cornerLeftTopDrawable);
                    break;
                case 1:
                    cornerViews[i].setImageDrawable(cornerRightTopDrawable);
                    break;
                case 2:
                    cornerViews[i].setImageDrawable(cornerRightBottomDrawable);
                    break;
                case 3:
                    cornerViews[i].setImageDrawable(cornerLeftBottomDrawable);
                    break;
                case 4:
                    cornerViews[i].setImageDrawable(edgeHorizontalDrawable);
                    break;
                case 5:
                    cornerViews[i].setImageDrawable(edgeVerticalDrawable);
                    break;
                case 6:
                    cornerViews[i].setImageDrawable(edgeHorizontalDrawable);
                    break;
                case 7:
                    cornerViews[i].setImageDrawable(edgeVerticalDrawable);
                    break;
            }
            cornerViews[i].setOnTouchListener(this);
        }
        // endregion

        initPaints();
    }

    /**
     * With MODE_ORIGINAL the ratio equals the rect's own proportions, so passing targetRect gives
     * back the whole bitmap.
     */
    private Rect fitRectToMode(Rect rect, CutMode mode) {
        Point point = cutModeToRatio(mode);
        return fitRectToRatio(rect, point.x, point.y);
    }

    /**
     * Maps only the four edges: for the scale-and-translate matrices built in layoutCrop and their
     * inverses, the skew entries v[1] and v[3] are zero, so each edge becomes scale times edge
     * plus translation. Example: scale 0.5 and translation 20 map an edge at 100 to 70.
     */
    private RectF mapRectByMatrix(Matrix matrix, RectF rect) {
        float[] v = new float[9];
        matrix.getValues(v);
        float left = v[0] * rect.left + v[1] * rect.left + v[2] * 1;
        float top = v[3] * rect.top + v[4] * rect.top + v[5] * 1;
        float right = v[0] * rect.right + v[1] * rect.right + v[2] * 1;
        float bottom = v[3] * rect.bottom + v[4] * rect.bottom + v[5] * 1;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Derives minCropWidth and minCropHeight in view pixels, treating a zero in either ratio
     * argument as 1:1. It reads targetRect and imageBounds, so it must run after layoutCrop has
     * set them.
     */
    private void updateCropScale(float widthRatio, float heightRatio) {
        float w, h;

        if (widthRatio != 0 && heightRatio != 0) {
            w = widthRatio;
            h = heightRatio;
        } else {
            w = 1;
            h = 1;
        }

        // The starting minimum is twice the size of the top-left handle image.
        float rectWidth = cornerLeftTopDrawable.getIntrinsicWidth() * 2;
        float rectHeight = cornerLeftTopDrawable.getIntrinsicHeight() * 2;

        // 最小触边值
        if (minimumCropLength != 0) {
            // 最小边限
            int minRectWidth = (int) (targetRect.width() * displayRatio * (rectWidth / imageBounds.width()) + 0.5f);
            int minRectHeight = (int) (targetRect.height() * displayRatio * (rectHeight / imageBounds.height()) + 0.5f);

            // minRectWidth is how many output pixels the base width covers on screen. Example: a
            // 200-pixel-wide bitmap shown 500 pixels wide at displayRatio 1 with a 60-pixel base
            // covers 24 output pixels, below 80, so the width grows to 80/200*500 = 200 view
            // pixels.
            if (minRectWidth < minimumCropLength) {
                rectWidth = (minimumCropLength / (targetRect.width() * displayRatio)) * imageBounds.width();
            }

            if (minRectHeight < minimumCropLength) {
                rectHeight = (minimumCropLength / (targetRect.height() * displayRatio)) * imageBounds.height();
            }
        }

        // Neither minimum may exceed the displayed image.
        float maxRectWidth = imageBounds.width();
        float maxRectHeight = imageBounds.height();
        if (rectWidth > maxRectWidth) {
            rectWidth = maxRectWidth;
        }

        if (rectHeight > maxRectHeight) {
            rectHeight = maxRectHeight;
        }

        // 最小裁剪尺寸
        if (w == h) {
            // A square or free ratio takes the smaller side; otherwise the shorter ratio side
            // keeps its base size and the longer one is scaled up, so 16:9 with a 60-pixel height
            // gives a width of about 106.7.
            minCropWidth = Math.min(rectWidth, rectHeight);
            minCropHeight = minCropWidth;
        } else if (w > h) {
            minCropHeight = rectHeight;
            minCropWidth = minCropHeight * (w / h);
        } else {
            minCropWidth = rectWidth;
            minCropHeight = minCropWidth * (h / w);
        }

        // Ratio scaling can push a side past the image again, so both are capped a second time,
        // and the minimum then no longer follows the ratio exactly.
        if (minCropWidth > maxRectWidth) {
            minCropWidth = maxRectWidth;
        }

        if (minCropHeight > maxRectHeight) {
            minCropHeight = maxRectHeight;
        }
    }

    // 设置边框资源
    private void setCornerResources(int leftTopResId, int rightTopResId, int leftBottomResId, int rightBottomResId, int horizontalResId, int verticalResId) {
        // Argument order is left-top, right-top, left-bottom, right-bottom, horizontal edge,
        // vertical edge, the same order setCornerDrawables expects.
        setCornerDrawables(getResources().getDrawable(leftTopResId),
                getResources().getDrawable(rightTopResId),
                getResources().getDrawable(leftBottomResId),
                getResources().getDrawable(rightBottomResId),
                getResources().getDrawable(horizontalResId),
                getResources().getDrawable(verticalResId));
    }

    /**
     * Clips rect to imageBounds, lays out all eight handles around it and stores it into cropRect;
     * it is the only place the handles are positioned, and resizing, pinching and animation frames
     * reach cropRect through here. It clips but does not enforce the minimum size. rect may be
     * cropRect itself.
     */
    private void clampCropRect(RectF rect) {
        if (rect.left < imageBounds.left) rect.left = imageBounds.left;
        if (rect.top < imageBounds.top) rect.top = imageBounds.top;
        if (rect.right > imageBounds.right) rect.right = imageBounds.right;
        if (rect.bottom > imageBounds.bottom) rect.bottom = imageBounds.bottom;

        // Anchor points as x,y pairs in handle index order: four corners clockwise from the
        // top-left, then the midpoints of the top, right, bottom and left edges.
        float[] points = new float[16];
        points[0] = rect.left;
        points[1] = rect.top;
        points[2] = rect.right;
        points[3] = rect.top;
        points[4] = rect.right;
        points[5] = rect.bottom;
        points[6] = rect.left;
        points[7] = rect.bottom;
        points[8] = rect.centerX();
        points[9] = rect.top;
        points[10] = rect.right;
        points[11] = rect.centerY();
        points[12] = rect.centerX();
        points[13] = rect.bottom;
        points[14] = rect.left;
        points[15] = rect.centerY();

        Rect rectPos = new Rect();
        // 重置边
        for (int i = 0, index = 0; i < cornerViews.length; i++, index += 2) {
            rectPos.left = (int) points[index];
            rectPos.top = (int) points[index + 1];
            rectPos.right = rectPos.left;
            rectPos.bottom = rectPos.top;

            // Grows the zero-size rect by half the handle image in each direction, centering the
            // handle on its anchor at its natural size; coordinates were truncated to whole pixels
            // above.
            rectPos.inset(-(cornerViews[i].getDrawable().getIntrinsicWidth() >> 1),
                    -(cornerViews[i].getDrawable().getIntrinsicHeight() >> 1));
            cornerViews[i].setVisibility(VISIBLE);
            cornerViews[i].setEnabled(true);
            cornerViews[i].layout(rectPos.left, rectPos.top, rectPos.right, rectPos.bottom);

            rectPos.setEmpty();
        }

        // 有裁剪比例时隐藏四条边中点的控制点
        if (cropRatio.x != 0 || cropRatio.y != 0) {
            // Edge handles are turned off whenever either ratio part is nonzero, so with a fixed
            // ratio the box is resized only from the corners or by pinching.
            for (int i = 4; i < cornerViews.length; i++) {
                cornerViews[i].setEnabled(false);
                cornerViews[i].setVisibility(GONE);
            }
        }

        cropRect.set(rect);
    }

    // 设置绘图区域及裁剪框
    private void layoutCrop(boolean isOriginal, boolean showToast) {
        // Rebuilds the geometry from viewWidth, viewHeight and inset, and on entry treats cropRect
        // as bitmap pixels. Both callers, the first size change and reset, pass an empty cropRect
        // unless setCropSelectedRectF set one before the first layout, and such a rect is kept
        // only if it lies inside the bitmap.
        if (targetRect == null || targetRect.isEmpty()) {
            return;
        }

        RectF targetRectF = new RectF(targetRect);
        // Fits the whole bitmap inside the view, less inset on each side, keeping its aspect and
        // centering it; imageBounds receives where it lands. Example: a 2000x1000 bitmap in a
        // 1000x1000 view scales by 0.5 and lands at 0,250 to 1000,750.
        imageMatrix.setRectToRect(targetRectF, new RectF(inset, inset, viewWidth - inset, viewHeight - inset), Matrix.ScaleToFit.CENTER);
        imageMatrix.mapRect(imageBounds, targetRectF);

        // 裁剪框为空或超出图片范围时重新计算裁剪框
        if (cropRect.isEmpty() || !targetRectF.contains(cropRect)) {
            // Minimums are recomputed first, since imageBounds has just been set.
            updateCropScale(cropRatio.x, cropRatio.y);

            Rect rect;
            // isOriginal selects the whole bitmap; otherwise a free ratio starts as the largest
            // centered square and a fixed ratio as the largest centered box of that ratio.
            if (isOriginal) {
                rect = fitRectToMode(targetRect, CutMode.MODE_ORIGINAL);
            } else {
                if (cropRatio.x == 0 && cropRatio.y == 0) {
                    rect = fitRectToMode(targetRect, CutMode.MOED_1_1);
                } else {
                    rect = fitRectToRatio(targetRect, cropRatio.x, cropRatio.y);
                }
            }

            // If the chosen box would be shorter than minimumCropLength output pixels on either
            // side, the whole bitmap is used instead.
            if (minimumCropLength != 0) {
                // 判断裁剪框是否小于最小裁剪长度
                boolean targetRectWidthIsSmall = rect.width() * displayRatio < minimumCropLength;
                boolean targetRectHeightIsSmall = rect.height() * displayRatio < minimumCropLength;
                rect = targetRectWidthIsSmall || targetRectHeightIsSmall ? fitRectToMode(targetRect, CutMode.MODE_ORIGINAL) : rect;
            }
            cropRect.set(rect);
        }

        // From here on cropRect is in view coordinates.
        imageMatrix.mapRect(cropRect);

        // 判断原图像是否在最小裁剪限制以下
        boolean targetRectWidthIsSmall = targetRectF.width() * displayRatio <= minimumCropLength;
        boolean targetRectHeightIsSmall = targetRectF.height() * displayRatio <= minimumCropLength;
        // 同时满足
        if (targetRectWidthIsSmall && targetRectHeightIsSmall) {
            // Reached only when both bitmap sides are at or below the minimum: the box covers the
            // whole image and touch is locked, so every later gesture is ignored.
            isAtMinimumSize = true;
            cropRect.set(imageBounds);
            // 禁止触摸
            lockTouch();
            if (showToast && errorListener != null)
                errorListener.onError();
        }
        // updateCropRectPixels reads cropRect and imageBounds as they now stand; clampCropRect
        // then clips the box to imageBounds and lays out the handles.
        updateCropRectPixels();
        clampCropRect(cropRect);
    }

    /**
     * Returns the stored press point for a handle, creating it on first use, or null for any view
     * that is not one of the eight handles.
     */
    private PointF getCornerTouchPoint(View view) {
        int index = indexOfCorner(view);
        if (index != -1) {
            if (cornerTouchPoints[index] == null) {
                cornerTouchPoints[index] = new PointF();
            }
            return cornerTouchPoints[index];
        }
        return null;
    }

    /**
     * Records the ratio and refreshes the minimums and pixel size; it does not move the box, so
     * callers adjust cropRect themselves.
     */
    private void applyCropRatio(int x, int y) {
        cropRatio.x = x;
        cropRatio.y = y;
        updateCropScale(x, y);
        updateCropRectPixels();
    }

    /**
     * Scales scaleStartRect about its own center by a factor from the change in finger spread,
     * keeps it between the minimum size and the image edges, and commits through clampCropRect. It
     * reads two pointers, which holds because onTouchEvent enters MODE_SCALE only with exactly
     * two.
     */
    private void scaleCropRect(MotionEvent event) {
        RectF rect = new RectF();
        firstPointer.set(event.getX(0), event.getY(0));
        secondPointer.set(event.getX(1), event.getY(1));
        float distance = distance(firstPointer, secondPointer);
        // Each pixel of spread change moves the factor by 0.002: fingers moving 100 pixels apart
        // give 1.2, 100 pixels closer give 0.8; a large pinch-in can make it zero or negative,
        // which the minimum branch below catches.
        float scale = 1.0f + (distance - scaleStartDistance) * 0.002f;

        // 允许放大，但不超出图片范围
        if (scale > 1) {
            // Growth is capped so the box, still centered on the same point, stays inside the
            // image. Example: a 200x100 box whose center is 150 from the left edge and 300 from
            // the right, with ample room vertically, gets hw 150 and a cap of 300/200 = 1.5.
            float cx = scaleStartRect.centerX();
            float cy = scaleStartRect.centerY();
            float hw = Math.min(cx - imageBounds.left, imageBounds.right - cx);
            float hh = Math.min(cy - imageBounds.top, imageBounds.bottom - cy);
            float maxScale = Math.min((hw * 2) / scaleStartRect.width(), (hh * 2) / scaleStartRect.height());
            if (scale > maxScale) scale = maxScale;
        } else {
            // When shrinking past a minimum, the factor is set so the side nearer its limit lands
            // exactly on it: a box proportionally narrower than minCropWidth:minCropHeight is
            // bound by width, otherwise by height.
            if (scaleStartRect.width() * scale < minCropWidth || scaleStartRect.height() * scale < minCropHeight) {
                float ratio = scaleStartRect.width() / scaleStartRect.height();
                if (ratio < (minCropWidth / minCropHeight)) {
                    scale = minCropWidth / scaleStartRect.width();
                } else {
                    scale = minCropHeight / scaleStartRect.height();
                }
            }
        }

        // Half sizes are floored, so the result may fall a little below the minimum; the widening
        // step below restores it symmetrically.
        float dw = (float) Math.floor((scaleStartRect.width() * scale) / 2.0);
        float dh = (float) Math.floor((scaleStartRect.height() * scale) / 2.0);

        rect.set(scaleStartRect.centerX(), scaleStartRect.centerY(), scaleStartRect.centerX(), scaleStartRect.centerY());
        rect.inset(-dw, -dh);

        float rectWidth = rect.width();
        float rectHeight = rect.height();

        float moveX = minCropWidth - rectWidth;
        float moveY = minCropHeight - rectHeight;
        if (moveX > 0) {
            rect.left -= moveX / 2.f;
            rect.right += moveX / 2.f;
        }

        if (moveY > 0) {
            rect.top -= moveY / 2.f;
            rect.bottom += moveY / 2.f;
        }

        // Only a real change counts as the start of an adjustment.
        if (!scaleStartRect.equals(rect)) {
            setIsAdjust(true);
        }

        clampCropRect(rect);
    }

    // 重设animStartRect和animEndRect后调用此函数
    private void computeAnimationSpeed() {
        // Picks a duration from how much the box size changes relative to screen height, then the
        // per-edge speeds. When either rect is empty the previous duration and speeds are kept.
        if (animStartRect != null && !animStartRect.isEmpty() &&
                animEndRect != null && !animEndRect.isEmpty()) {
            float deltaWidth = Math.abs(animEndRect.width() - animStartRect.width());
            float deltaHeight = Math.abs(animEndRect.height() - animStartRect.height());

            int screenHeight = DensityUtils.getScreenHeight();
            // Either side changing by more than half the screen height gives 600 ms; below that
            // only the width change is compared, against a third (400 ms) and a quarter (300 ms);
            // anything smaller takes 200 ms. The fractions use integer division.
            if (deltaWidth > screenHeight / 2 || deltaHeight > screenHeight / 2) {
                animDuration = 600;
            } else if (deltaWidth > screenHeight / 3) {
                animDuration = 400;
            } else if (deltaWidth > screenHeight / 4) {
                animDuration = 300;
            } else {
                animDuration = 200;
            }

            // 计算每毫秒的步进尺寸
            animStep[0] = (animEndRect.left - animStartRect.left) / animDuration;
            // Example: with 400 ms and a left edge moving from 100 to 200, animStep[0] is 0.25
            // pixels per millisecond.
            animStep[1] = (animEndRect.right - animStartRect.right) / animDuration;
            animStep[2] = (animEndRect.top - animStartRect.top) / animDuration;
            animStep[3] = (animEndRect.bottom - animStartRect.bottom) / animDuration;
        }
    }

    // 是否正在调整中
    private void setIsAdjust(boolean value) {
        // Notifies only on the transition into adjusting, so later changes stay silent until reset
        // clears the flag.
        if (value && !isAdjusting && cutTouchListener != null) {
            cutTouchListener.onAdjustStart();
        }
        isAdjusting = value;
    }

    // 计算两点间的距离
    private float distance(PointF firstPoint, PointF secondPoint) {
        float x = firstPoint.x - secondPoint.x;
        float y = firstPoint.y - secondPoint.y;
        return (float) Math.sqrt((x * x) + (y * y));
    }

    // 设置所在View Group的大小
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Later size changes only update viewWidth and viewHeight; imageBounds and the box keep
        // the first layout until reset runs layoutCrop again.
        if (!hasLaidOut) {
            layoutCrop(false, true);
            hasLaidOut = true;
        }
    }

    // 控制点的位置由clampCropRect设置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    // 将dip或dp值转换为px值
    protected int dpToPx(float dip) {
        // Rounds half up for positive input: 15 dp at density 3 gives 45 px, and 0 dp gives 0,
        // which makes inset zero.
        return (int) (getContext().getResources().getDisplayMetrics().density * dip + 0.5f);
    }

    // region 设置图像和裁剪方案
    public void setTargetBitmap(Bitmap bitmap) {
        // Free cropping, ratio 0:0.
        setBitmapWithMode(bitmap, CutMode.MOED_FREE_CUT);
    }

    public void setBitmapWithSize(Bitmap bitmap, int widthRatio, int heightRatio) {
        // Null or recycled bitmaps are ignored. Only the bitmap, its pixel bounds and the ratio
        // are stored; nothing is laid out or redrawn here, so the crop box appears at the first
        // size change or on reset.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        this.bitmap = bitmap;
        targetRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        cropRatio.set(widthRatio, heightRatio);
    }

    public void setBitmapWithMode(Bitmap bitmap, CutMode mode) {
        Point ratio = cutModeToRatio(mode);
        setBitmapWithSize(bitmap, ratio.x, ratio.y);
    }

    /**
     * Clears every piece of derived geometry and text, sets the ratio, then rebuilds from scratch
     * with layoutCrop. defaultRatio is read only when useDefaultRatio is true and must then be
     * non-null.
     */
    public void reset(boolean useDefaultRatio, Point defaultRatio) {
        if (imageMatrix != null) {
            imageMatrix.reset();
        }

        if (inverseMatrix != null) {
            inverseMatrix.reset();
        }

        if (imageBounds != null) {
            imageBounds.setEmpty();
        }

        if (cropRect != null) {
            cropRect.setEmpty();
        }

        if (scaleStartRect != null) {
            scaleStartRect.setEmpty();
        }

        if (cropRatioRect != null) {
            cropRatioRect.setEmpty();
        }

        if (cropRectPixels != null) {
            cropRectPixels.setEmpty();
        }

        sizeText = "";
        if (textBounds != null) {
            textBounds.setEmpty();
        }

        if (cropRatio != null) {
            if (useDefaultRatio) {
                cropRatio.set(defaultRatio.x, defaultRatio.y);
            } else {
                cropRatio.set(0, 0);
            }
        }

        // Lifts any earlier lock before layoutCrop, which may lock again if the image is below the
        // minimum size.
        unlockTouch();
        // When a default ratio is requested, the crop box is rebuilt from that ratio, or from the
        // whole bitmap (original mode) when the ratio is free. No error is reported because
        // showToast is false.
        layoutCrop(useDefaultRatio && isFreeCrop(), false);
        setIsAdjust(false);
    }
    // endregion

    // region 触摸受理
    public boolean isLocked() {
        return touchMode == TouchMode.MODE_LOCK;
    }

    /**
     * While locked, both touch handlers swallow every event and switchCropRatio returns false.
     */
    public void lockTouch() {
        touchMode = TouchMode.MODE_LOCK;
    }

    public void unlockTouch() {
        touchMode = TouchMode.MODE_NONE;
    }

    // 切换剪裁比例
    public boolean switchCropRatio(int x, int y) {
        // Returns true when the ratio was applied; false when touch is locked, the view has no
        // size yet, or a fixed ratio would make the box shorter than minimumCropLength output
        // pixels, in which last case the error listener is told. Throws if no bitmap is set.
        if (targetRect == null || targetRect.isEmpty()) {
            throw new RuntimeException("Please call method setTargetBitmap before switchCropRate!");
        }

        // 受限则不允许切换
        if (touchMode == TouchMode.MODE_LOCK || viewWidth == 0 || viewHeight == 0) {
            return false;
        }

        // A fixed ratio replaces the box with the largest centered box of that ratio in bitmap
        // pixels, discarding the current position, and animates from the old box to it.
        if (x != 0 && y != 0) {
            Rect rect = fitRectToRatio(targetRect, x, y);
            // 判断裁剪框是否小于最小裁剪长度
            if (minimumCropLength != 0 && (rect.width() * displayRatio < minimumCropLength || rect.height() * displayRatio < minimumCropLength)) {
                if (errorListener != null)
                    errorListener.onError();
                return false;
            }
            // The old box is copied before cropRect is overwritten because it is the animation
            // start; the new box is mapped to view coordinates before applyCropRatio, which reads
            // cropRect for the pixel size.
            lastCropRect.set(cropRect);
            cropRect.set(rect);
            imageMatrix.mapRect(cropRect);
            applyCropRatio(x, y);
            startAnimation(lastCropRect, cropRect);
            // Starts the frame loop in onDraw, which keeps invalidating until the duration passes.
            invalidate();
        } else {
            // With a free ratio the box stays where it is; clampCropRect runs again to refresh
            // handle visibility for the new ratio.
            applyCropRatio(x, y);
            clampCropRect(cropRect);
        }
        return true;
    }

    /**
     * Returns a copy, so callers cannot change the stored ratio.
     */
    public Point getCropRatio() {
        Point point = new Point(0, 0);
        if (cropRatio != null) {
            point.set(cropRatio.x, cropRatio.y);
        }
        return point;
    }

    /**
     * Maps the box back through the inverse of imageMatrix into bitmap pixel coordinates.
     */
    public RectF getCropSelectedRectF() {
        RectF rectF = new RectF();
        inverseMatrix.reset();
        imageMatrix.invert(inverseMatrix);
        inverseMatrix.mapRect(rectF, cropRect);
        return rectF;
    }

    /**
     * Gives the box as fractions of the displayed image, 0 at its left or top and 1 at its right
     * or bottom: imageBounds from 100 to 600 with a left edge at 225 gives 0.25. The same
     * cropRatioRect instance is returned and overwritten on every call; an empty imageBounds
     * divides by zero and yields infinite or NaN values.
     */
    public RectF getCropSelectedRectFRatio() {
        cropRatioRect.setEmpty();
        cropRatioRect.left = (cropRect.left - imageBounds.left) / imageBounds.width();
        cropRatioRect.top = (cropRect.top - imageBounds.top) / imageBounds.height();
        cropRatioRect.right = (cropRect.right - imageBounds.left) / imageBounds.width();
        cropRatioRect.bottom = (cropRect.bottom - imageBounds.top) / imageBounds.height();
        return cropRatioRect;
    }

    /**
     * Same mapping as getCropSelectedRectF, done edge by edge with mapRectByMatrix.
     */
    public RectF getRealRect() {
        Matrix m = new Matrix();
        imageMatrix.invert(m);
        RectF cr = new RectF();
        cr = mapRectByMatrix(m, cropRect);

        // Only left and top are raised to 0; right and bottom stay as mapped.
        if (cr.left < 0) {
            cr.left = 0;
        }
        if (cr.top < 0) {
            cr.top = 0;
        }

        return cr;
    }

    /**
     * Stores the rect as given, with no clipping, handle layout or redraw. Before the first layout
     * layoutCrop reads it as bitmap pixels; afterwards cropRect is in view coordinates. Null is
     * ignored.
     */
    public void setCropSelectedRectF(RectF rectF) {
        if (rectF != null) {
            cropRect.set(rectF);
        }
    }

    /**
     * Zero and negative values are ignored; the new value affects later minimum checks and pixel
     * sizes, and nothing is recomputed here.
     */
    public void setDisplayRatio(float ratio) {
        if (ratio > 0)
            displayRatio = ratio;
    }

    /**
     * Can only raise the minimum: with the default 80, passing 50 keeps 80 while 120 sets 120.
     */
    public void setMinimumCropLength(int minimumCropLength) {
        if (this.minimumCropLength < minimumCropLength)
            this.minimumCropLength = minimumCropLength;
    }
    // endregion

    // region 触摸事件
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Handles touches on the eight handle views; returning true while locked still consumes
        // the touch, so nothing moves.
        if (touchMode == TouchMode.MODE_LOCK)
            return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pressed handle grows to 1.2 times in 150 ms and shrinks back on release.
                view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).setListener(null);

                PointF cornerTouchPoint = getCornerTouchPoint(view);
                if (cornerTouchPoint != null) {
                    // The press point is in the handle's own coordinates; because each resize lays
                    // the handle out again under the finger, the offset from this point on a move
                    // is the part of the finger's travel the handle has not yet followed.
                    cornerTouchPoint.set(event.getX(0), event.getY(0));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int action = indexOfCorner(view);

                if (action != -1) {
                    float x = event.getX(0) - cornerTouchPoints[action].x;
                    float y = event.getY(0) - cornerTouchPoints[action].y;

                    if (cornerMoved[action]) {
                        resizeByCorner(view, x, y);
                        updateCropRectPixels();
                        setIsAdjust(true);
                    } else {
                        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
                        // The first move whose squared offset exceeds the scaled touch slop only
                        // sets the flag; resizing begins on the following move.
                        if (x * x + y * y > viewConfiguration.getScaledTouchSlop()) {
                            cornerMoved[action] = true;
                        }
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                view.animate().scaleX(1.f).scaleY(1.f).setDuration(150).setListener(null);

                int action2 = indexOfCorner(view);

                if (action2 != -1) {
                    // Release clears the press point and slop flag so the next press starts fresh.
                    cornerTouchPoints[action2].set(0.0f, 0.0f);
                    cornerMoved[action2] = false;
                }
                break;
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles touches on the view itself; touches on the handles are consumed by onTouch and
        // do not arrive here.
        if (touchMode == TouchMode.MODE_LOCK) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.set(event.getX(), event.getY());
                // A first finger inside the box starts dragging; outside it the gesture does
                // nothing.
                if (cropRect.contains(touchDownPoint.x, touchDownPoint.y)) {
                    touchMode = TouchMode.MODE_DRAG;
                } else {
                    touchDownPoint.set(0.0f, 0.0f);
                    touchMode = TouchMode.MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only if both fingers are inside the box; a third
                // finger ends any gesture.
                if (event.getPointerCount() == 2) {
                    firstPointer.set(event.getX(0), event.getY(0));
                    secondPointer.set(event.getX(1), event.getY(1));

                    if (cropRect.contains(firstPointer.x, firstPointer.y) && cropRect.contains(secondPointer.x, secondPointer.y)) {
                        scaleStartRect.set(cropRect);
                        scaleStartDistance = distance(firstPointer, secondPointer);
                        touchMode = TouchMode.MODE_SCALE;
                    } else {
                        touchMode = TouchMode.MODE_NONE;
                    }
                } else {
                    scaleStartDistance = 0.0f;
                    touchMode = TouchMode.MODE_NONE;
                    touchDownPoint.set(0.0f, 0.0f);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: // 非最后一个手指抬起
            case MotionEvent.ACTION_UP: // 最后一个手指抬起
                // Lifting any finger ends the gesture; a pinch does not fall back to dragging with
                // the remaining finger.
                touchDownPoint.set(0.0f, 0.0f);
                scaleStartDistance = 0.0f;
                touchMode = TouchMode.MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves apply according to the mode chosen when the gesture started; in MODE_NONE
                // they only redraw.
                if (touchMode == TouchMode.MODE_DRAG) {
                    dragCropRect(event);
                } else if (touchMode == TouchMode.MODE_SCALE) {
                    scaleCropRect(event);
                    updateCropRectPixels();
                }
                invalidate();
                break;
        }

        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }
    // endregion

    private void dragCropRect(MotionEvent event) {
        // Moves the box by the whole-pixel change since the previous event, then pushes it back
        // inside the image without changing its size.
        int x = (int) (event.getX() - touchDownPoint.x);
        int y = (int) (event.getY() - touchDownPoint.y);
        if (x != 0 || y != 0) {
            setIsAdjust(true);
        }
        cropRect.offset(x, y);

        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;

        // If an edge passed the image, the box slides back so that edge meets the image while its
        // width is kept, and likewise for height below. Example: with imageBounds left at 50, a
        // box moved to 40..240 becomes 50..250.
        if (cropRect.left < imageBounds.left) {
            left = imageBounds.left;
            right = left + cropRect.width();
        } else if (cropRect.right > imageBounds.right) {
            right = imageBounds.right;
            left = right - cropRect.width();
        }

        if (cropRect.top < imageBounds.top) {
            top = imageBounds.top;
            bottom = top + cropRect.height();
        } else if (cropRect.bottom > imageBounds.bottom) {
            bottom = imageBounds.bottom;
            top = bottom - cropRect.height();
        }

        cropRect.set(left, top, right, bottom);
        clampCropRect(cropRect);
        // The anchor moves to the current point, so each event contributes only its own change;
        // the fraction dropped by the int cast is not carried over.
        touchDownPoint.set(event.getX(), event.getY());
    }

    // 八个控制点拖动后的数值调整
    private void resizeByCorner(View view, float x, float y) {
        // Turns a handle offset into a new box: first limits the offset by ratio rules and image
        // edges, then applies it to the moved edges and enforces the minimum size, committing
        // through clampCropRect. Offsets are rounded up to whole pixels.
        x = (float) Math.ceil(x);
        y = (float) Math.ceil(y);

        boolean isFree = isFreeCrop();
        RectF rect = new RectF(cropRect);

        if (view == cornerViews[0]) {
            // With a fixed ratio the top-left and bottom-right corners accept only offsets whose x
            // and y share a sign, growing or shrinking along the diagonal, and the other two
            // corners only opposite signs; any other offset is dropped. Each moved edge is then
            // limited so it stops at the image.
            if (x * y < 0 && !isFree) {
                x = y = 0;
            }

            if (rect.left + x < imageBounds.left) {
                x = imageBounds.left - cropRect.left;
            }

            if (rect.top + y < imageBounds.top) {
                y = imageBounds.top - cropRect.top;
            }
        } else if (view == cornerViews[1]) {
            if (x * y > 0 && !isFree) {
                x = y = 0;
            }

            if (rect.right + x > imageBounds.right) {
                x = imageBounds.right - cropRect.right;
            }

            if (rect.top + y < imageBounds.top) {
                y = imageBounds.top - cropRect.top;
            }
        } else if (view == cornerViews[2]) {
            if (x * y < 0 && !isFree) {
                x = y = 0;
            }

            if (rect.right + x > imageBounds.right) {
                x = imageBounds.right - cropRect.right;
            }

            if (rect.bottom + y > imageBounds.bottom) {
                y = imageBounds.bottom - cropRect.bottom;
            }
        } else if (view == cornerViews[3]) {
            if (x * y > 0 && !isFree) {
                x = y = 0;
            }

            if (rect.left + x < imageBounds.left) {
                x = imageBounds.left - cropRect.left;
            }

            if (rect.bottom + y > imageBounds.bottom) {
                y = imageBounds.bottom - cropRect.bottom;
            }
        } else if (view == cornerViews[4]) {
            // Edge handles limit only their own axis here; the other axis is zeroed below in free
            // mode.
            if (rect.top + y < imageBounds.top) {
                y = imageBounds.top - cropRect.top;
            }
        } else if (view == cornerViews[5]) {
            if (rect.right + x > imageBounds.right) {
                x = imageBounds.right - cropRect.right;
            }
        } else if (view == cornerViews[6]) {
            if (rect.bottom + y > imageBounds.bottom) {
                y = imageBounds.bottom - cropRect.bottom;
            }
        } else if (view == cornerViews[7]) {
            if (rect.left + x < imageBounds.left) {
                x = imageBounds.left - cropRect.left;
            }
        }

        float dx;
        float dy;

        if (isFree) {
            // Top and bottom midpoints move only vertically, left and right midpoints only
            // horizontally.
            if (view == cornerViews[4] || view == cornerViews[6]) {
                x = 0;
            }

            if (view == cornerViews[5] || view == cornerViews[7]) {
                y = 0;
                dx = x;
                dy = y;
            } else {
                dx = x;
                dy = y;
            }
        } else {
            // With a fixed ratio the axis that moved less relative to the ratio decides and the
            // other follows. Example at 4:3: x 40, y 10 gives abs(x/y) 4 above 1.33, so dy 10 and
            // dx 13.3; x 10, y 40 gives dx 10 and dy 7.5. A y of 0 makes the quotient infinite or
            // NaN and results in no movement.
            float ratioX = cropRatio.x;
            float ratioY = cropRatio.y;

            // 按裁剪比例修正位移
            if (Math.abs(x / y) > ratioX / ratioY) {
                dx = (x > 0 ? 1 : -1) * ((ratioX / ratioY) * Math.abs(y));
                dy = y;
            } else {
                dx = x;
                dy = (y > 0 ? 1 : -1) * ((ratioY / ratioX) * Math.abs(x));
            }
        }

        // Each handle moves only its own edges; in free mode an edge pulled past the minimum is
        // pinned at the opposite edge plus or minus the minimum, per axis.
        if (view == cornerViews[0]) {
            rect.left += dx;
            rect.top += dy;

            if (isFree) {
                if (rect.width() < minCropWidth) {
                    rect.left = rect.right - minCropWidth;
                }

                if (rect.height() < minCropHeight) {
                    rect.top = rect.bottom - minCropHeight;
                }
            } else {
                // With a fixed ratio both moved edges are reset together to the minimum size,
                // which already follows the ratio, so the box stays in proportion.
                if (rect.width() < minCropWidth || rect.height() < minCropHeight) {
                    rect.left = rect.right - minCropWidth;
                    rect.top = rect.bottom - minCropHeight;
                }
            }
        } else if (view == cornerViews[1]) {
            rect.right += dx;
            rect.top += dy;

            if (isFree) {
                if (rect.width() < minCropWidth) {
                    rect.right = rect.left + minCropWidth;
                }

                if (rect.height() < minCropHeight) {
                    rect.top = rect.bottom - minCropHeight;
                }
            } else {
                if (rect.width() < minCropWidth || rect.height() < minCropHeight) {
                    rect.right = rect.left + minCropWidth;
                    rect.top = rect.bottom - minCropHeight;
                }
            }
        } else if (view == cornerViews[2]) {
            rect.right += dx;
            rect.bottom += dy;

            if (isFree) {
                if (rect.width() < minCropWidth) {
                    rect.right = rect.left + minCropWidth;
                }

                if (rect.height() < minCropHeight) {
                    rect.bottom = rect.top + minCropHeight;
                }
            } else {
                if (rect.width() < minCropWidth || rect.height() < minCropHeight) {
                    rect.right = rect.left + minCropWidth;
                    rect.bottom = rect.top + minCropHeight;
                }
            }
        } else if (view == cornerViews[3]) {
            rect.left += dx;
            rect.bottom += dy;

            if (isFree) {
                if (rect.width() < minCropWidth) {
                    rect.left = rect.right - minCropWidth;
                }

                if (rect.height() < minCropHeight) {
                    rect.bottom = rect.top + minCropHeight;
                }
            } else {
                if (rect.width() < minCropWidth || rect.height() < minCropHeight) {
                    rect.left = rect.right - minCropWidth;
                    rect.bottom = rect.top + minCropHeight;
                }
            }
        } else if (view == cornerViews[4]) {
            rect.top += dy;

            if (rect.height() < minCropHeight) {
                rect.top = rect.bottom - minCropHeight;
            }
        } else if (view == cornerViews[5]) {
            rect.right += dx;

            if (rect.width() < minCropWidth) {
                rect.right = rect.left + minCropWidth;
            }
        } else if (view == cornerViews[6]) {
            rect.bottom += dy;

            if (rect.height() < minCropHeight) {
                rect.bottom = rect.top + minCropHeight;
            }
        } else if (view == cornerViews[7]) {
            rect.left += dx;

            if (rect.width() < minCropWidth) {
                rect.left = rect.right - minCropWidth;
            }
        }

        // The adjusted copy becomes the box only here, so cropRect is unchanged until the new
        // values are complete.
        clampCropRect(rect);
    }

    /**
     * Copies the endpoints, so cropRect changing during the frames does not move the target; the
     * frames themselves are produced in onDraw from animStartTime.
     */
    private void startAnimation(RectF startRect, RectF endRect) {
        animStartRect.set(startRect);
        animEndRect.set(endRect);
        isAnimating = true;
        animStartTime = System.currentTimeMillis();
        computeAnimationSpeed();
    }

    // 停止动画
    private void finishAnimation() {
        // Runs only from onDraw once the duration has passed, so onCropFinish fires at the end of
        // a ratio-switch animation.
        isAnimating = false;
        animStartTime = -1;
        animEndRect.setEmpty();
        animEndRect.setEmpty();
        if (cutTouchListener != null) {
            cutTouchListener.onCropFinish();
        }
    }

    // 设置6个四角的图片
    @SuppressWarnings("ConstantConditions")
    private void setCornerDrawables(Drawable corner1, Drawable corner2, Drawable corner3, Drawable corner4, Drawable drawable5, Drawable drawable6) {
        // The third argument becomes the bottom-left image and the fourth the bottom-right. Every
        // drawable must be non-null, since each one is dereferenced below.
        cornerLeftTopDrawable = corner1;
        cornerRightTopDrawable = corner2;
        cornerRightBottomDrawable = corner4;
        cornerLeftBottomDrawable = corner3;
        edgeHorizontalDrawable = drawable5;
        edgeVerticalDrawable = drawable6;
        // Bounds at intrinsic size; updateCropScale and clampCropRect read these intrinsic sizes
        // for the minimum and the handle sizes.
        cornerLeftTopDrawable.setBounds(0, 0, cornerLeftTopDrawable.getIntrinsicWidth(), cornerLeftTopDrawable.getIntrinsicHeight());
        cornerRightTopDrawable.setBounds(0, 0, cornerRightTopDrawable.getIntrinsicWidth(), cornerRightTopDrawable.getIntrinsicHeight());
        cornerLeftBottomDrawable.setBounds(0, 0, cornerLeftBottomDrawable.getIntrinsicWidth(), cornerLeftBottomDrawable.getIntrinsicHeight());
        cornerRightBottomDrawable.setBounds(0, 0, cornerRightBottomDrawable.getIntrinsicWidth(), cornerRightBottomDrawable.getIntrinsicHeight());
        edgeHorizontalDrawable.setBounds(0, 0, edgeHorizontalDrawable.getIntrinsicWidth(), edgeHorizontalDrawable.getIntrinsicHeight());
        edgeVerticalDrawable.setBounds(0, 0, edgeVerticalDrawable.getIntrinsicWidth(), edgeVerticalDrawable.getIntrinsicHeight());
    }

    /**
     * Matches by identity, returning the handle's index in cornerViews or -1 for any other view.
     */
    private int indexOfCorner(View view) {
        if (view == cornerViews[0]) {
            return 0;
        }

        if (view == cornerViews[1]) {
            return 1;
        }

        if (view == cornerViews[2]) {
            return 2;
        }

        if (view == cornerViews[3]) {
            return 3;
        }

        if (view == cornerViews[4]) {
            return 4;
        }

        if (view == cornerViews[5]) {
            return 5;
        }

        if (view == cornerViews[6]) {
            return 6;
        }

        if (view == cornerViews[7]) {
            return 7;
        }

        return -1;
    }

    private Point cutModeToRatio(CutMode mode) {
        Point targetSize = new Point(0, 0);
        switch (mode) {
            case MODE_ORIGINAL:
                // Reads targetRect, so a bitmap must already be set.
                targetSize.set(targetRect.width(), targetRect.height());
                break;
            case MOED_FREE_CUT:
                targetSize.set(0, 0);
                break;
            case MOED_1_1:
                targetSize.set(1, 1);
                break;
            case MOED_2_3:
                targetSize.set(2, 3);
                break;
            case MOED_3_2:
                targetSize.set(3, 2);
                break;
            case MOED_3_4:
                targetSize.set(3, 4);
                break;
            case MOED_4_3:
                targetSize.set(4, 3);
                break;
            case MOED_9_16:
                targetSize.set(9, 16);
                break;
            case MOED_16_9:
                targetSize.set(16, 9);
                break;
        }
        return targetSize;
    }

    // 将传入的范围与比例进行自适应
    private Rect fitRectToRatio(Rect rect, int x, int y) {
        // Returns the largest x:y rect centered in rect, rounded to whole pixels. Example: inside
        // 1000x600 at 1:1 the height binds, giving 600x600 at 200,0; inside 600x1000 at 3:4 the
        // width binds, giving 600x800 at 0,100.
        float ratioX = 1.0f * x;
        float ratioY = 1.0f * y;
        float ratio = ratioX / ratioY;
        int rectWidth = rect.width();
        int rectHeight = rect.height();
        float rectRatio = (1.0f * rectWidth) / rectHeight;

        if (rectRatio < ratio) {
            rectHeight = (int) ((rectWidth / ratio) + 0.5f); // 四舍五入
        } else {
            rectWidth = (int) ((rectHeight * ratio) + 0.5f); // 四舍五入
        }

        if (rectWidth > rect.width()) {
            rectWidth = rect.width();
        }

        if (rectHeight > rect.height()) {
            rectHeight = rect.height();
        }

        RectF result = new RectF();
        result.left = rect.centerX();
        result.top = rect.centerY();
        result.right = result.left;
        result.bottom = result.top;
        result.inset(-rectWidth / 2.f, -rectHeight / 2.f);

        Rect rectR = new Rect();
        result.round(rectR);
        return rectR;
    }

    // 任一比例值为0时为自由裁剪
    private boolean isFreeCrop() {
        return cropRatio.x == 0 || cropRatio.y == 0;
    }

    private void initPaints() {
        // Filtering smooths the bitmap as it is scaled into imageBounds.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Half-transparent black laid over the image outside the box; the border paint draws the
        // frame and thirds grid in faint white, and the text paint the size label.
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(125);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAlpha(77);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(1.0f));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(dpToPx(15.0f));
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(2.0f, 1.0f, 1.0f, Color.GRAY);
    }

    // region 更新数据
    // 更新裁剪尺寸的像素值
    private void updateCropRectPixels() {
        // Converts the fractional box to output pixels: fraction times bitmap size times
        // displayRatio, rounded half up. Example: a left fraction of 0.25 on a 2000-pixel-wide
        // bitmap at displayRatio 0.5 gives 250. Needs targetRect set.
        RectF ratioRect = getCropSelectedRectFRatio();
        cropRectPixels.setEmpty();
        cropRectPixels.left = (int) (ratioRect.left * targetRect.width() * displayRatio + 0.5f);
        cropRectPixels.top = (int) (ratioRect.top * targetRect.height() * displayRatio + 0.5f);
        cropRectPixels.right = (int) (ratioRect.right * targetRect.width() * displayRatio + 0.5f);
        cropRectPixels.bottom = (int) (ratioRect.bottom * targetRect.height() * displayRatio + 0.5f);
    }
    // endregion

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);

        // Nothing beyond the clear is drawn until a usable bitmap is set.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        canvas.save();

        // The whole bitmap is scaled into imageBounds, the same rect imageMatrix maps it to.
        canvas.drawBitmap(bitmap, targetRect, imageBounds, bitmapPaint);

        // Draw crop overlay
        if (isAnimating) {
            // While animating, the frame box comes from elapsed time; past the duration the end
            // box is committed and the animation ends.
            long time = System.currentTimeMillis() - animStartTime;

            if (time > animDuration) {
                animatedRect.set(animEndRect);
                clampCropRect(animEndRect);
                finishAnimation();
            } else {
                // Edges move linearly: 100 ms into a 400 ms animation with step 0.25, the left
                // edge is 25 pixels past its start.
                animatedRect.left = animStartRect.left + (time * animStep[0]);
                animatedRect.right = animStartRect.right + (time * animStep[1]);
                animatedRect.top = animStartRect.top + (time * animStep[2]);
                animatedRect.bottom = animStartRect.bottom + (time * animStep[3]);

                // Committing each frame makes cropRect and the handles follow the animation.
                clampCropRect(animatedRect);
            }
        } else {
            animatedRect.set(cropRect);
        }

        maskPath.reset();
        // The image rect and the inner box are added with opposite directions; under the default
        // nonzero winding fill they cancel inside the box, so only the area around it is darkened.
        maskPath.addRect(imageBounds, Path.Direction.CCW);
        maskPath.addRect(animatedRect, Path.Direction.CW);

        canvas.drawPath(maskPath, maskPaint);
        // The frame and grid use cropRect, which during animation clampCropRect has just set to
        // the frame box.
        canvas.drawRect(cropRect, borderPaint);

        float width = cropRect.width();
        float height = cropRect.height();
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;

        // Two horizontal and two vertical lines split the box into thirds.
        canvas.drawLine(left, top + height / 3.0f, right, top + height / 3.0f, borderPaint);
        canvas.drawLine(left, top + height / 3.0f * 2.0f, right, top + height / 3.0f * 2.0f, borderPaint);
        canvas.drawLine(left + width / 3.0f, top, left + width / 3.0f, bottom, borderPaint);
        canvas.drawLine(left + width / 3.0f * 2.0f, top, left + width / 3.0f * 2.0f, bottom, borderPaint);

        if (!isAnimating) {
            // The label shows the output pixel size centered in the box, and is skipped during
            // animation.
            sizeText = cropRectPixels.width() + "x" + cropRectPixels.height();
            textBounds.setEmpty();
            textPaint.getTextBounds(sizeText, 0, sizeText.length(), textBounds);
            canvas.drawText(sizeText, cropRect.left + (cropRect.width() - textBounds.width()) / 2.0f,
                    cropRect.top + (cropRect.height() + textBounds.height()) / 2.0f, textPaint);
        } else {
            // Requests the next frame; the loop stops once finishAnimation clears isAnimating.
            invalidate();
        }
        canvas.restore();

        super.onDraw(canvas);
    }

    // 设置错误回调
    public void setOnEditCropViewErrorListener(OnCropErrorListener listener) {
        // The listener hears when both bitmap sides are within the minimum at the first layout, or
        // when switchCropRatio rejects a ratio whose box would fall below the minimum.
        errorListener = listener;
    }

    public void setOnViewEditCutTouchListener(OnCutTouchListener listener) {
        try {
            cutTouchListener = listener;
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * onAdjustStart fires on the transition tracked by setIsAdjust; onCropFinish fires when a
     * ratio-switch animation ends.
     */
    public interface OnCutTouchListener {
        void onAdjustStart();

        void onCropFinish();
    }

    public interface OnCropErrorListener {
        void onError();
    }
}
