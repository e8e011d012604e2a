/*
 * A camera preview container that fits a display area inside its own bounds, sizes the preview
 * surface to cover that area, and masks everything outside it. The size comes from the preview
 * params: margins, an aspect ratio, an alignment and a vertical offset. On a size change,
 * onSizeChanged reports the new and old sizes, recomputes the display area, and recomputes the
 * surface rect if the camera is marked open. Each geometry change is reported through
 * CameraLayoutCallback, and onLayout places the preview view at the surface rect. An inner
 * PreviewCoverView, added on first attach, paints a cover over the area and can animate between
 * successive display areas. Touch events pass through one or two gesture detectors, and each
 * recognised gesture is relayed to the same callback.
 */
package com.renvozo.library.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnyThread;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.InterpolatorRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.MTGestureDetector;

/**
 * Serves as the listener for its own gesture detector. Most gesture methods pass their arguments
 * and result straight through to the callback; a single tap first has its down point tested
 * against the display area.
 */
public class MTCameraLayout extends ViewGroup implements MTGestureDetector.OnGestureListener {

    private static final String TAG = "MTCameraLayout";

    private static final int FPS_TEXT_SIZE = 35;
    /**
     * Maps integer keys 0, 1 and 2 to the FULL_SCREEN, RATIO_4_3 and RATIO_1_1 constants.
     */
    private static final SparseArray<MTCamera.AspectRatio> aspectRatios;

    static {
        aspectRatios = new SparseArray<>();
        aspectRatios.put(0, MTCamera.AspectRatio.FULL_SCREEN);
        aspectRatios.put(1,
            MTCamera.AspectRatio.RATIO_4_3);
        aspectRatios.put(2,
            MTCamera.AspectRatio.RATIO_1_1);
    }

    /**
     * Holds the display area from before its last change and is passed as the previous area to
     * onDisplayAreaChanged. onSizeChanged resets it to the whole view.
     */
    private final Rect previousDisplayArea = new Rect();
    /**
     * The fitted preview region in this view's coordinates. It stays empty until updateDisplayArea
     * first runs with a cover and an aspect ratio present.
     */
    private final Rect displayArea = new Rect();
    /**
     * Where the preview view is laid out. It can extend past this view's bounds so that it covers
     * the display area, and it stays empty until updateSurfaceRect first finds a change.
     */
    private final Rect surfaceRect = new Rect();
    private final Rect viewRect = new Rect();
    /**
     * Holds the previous width and height, as passed to onSizeChanged, and is reported as the
     * container rect.
     */
    private final Rect containerRect = new Rect();
    private final Paint debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch handling, gesture forwarding and the change branches of updateDisplayArea and
     * updateSurfaceRect call this without a null check, so it must be set before any of them run.
     */
    private CameraLayoutCallback cameraLayoutCallback;
    private MTCamera.PreviewParams previewParams;
    private MTCamera.Resolution previewSize;
    private MTGestureDetector gestureDetector;
    /**
     * Optional second detector that receives every touch event after the built-in one.
     */
    private MTGestureDetector extraGestureDetector;
    private View previewView;
    /**
     * Created in onAttachedToWindow outside edit mode. While it is null, updateDisplayArea returns
     * early and the show and hide calls do nothing.
     */
    private PreviewCoverView previewCover;
    private int coverColor;
    private int coverBackgroundColor;
    private int coverAnimDuration;
    private int coverIconRes;
    private int coverIconWidth;
    private int coverIconHeight;
    private int coverAnimInterpolatorRes = android.R.anim.linear_interpolator;
    private long inputFps;
    private long outputFps;
    private boolean fpsEnabled;
    /**
     * Read by the cover's constructor to pick its initial background and icon visibility, and read
     * again by each showCover call.
     */
    private boolean previewCoverEnabled = true;
    /**
     * When false, a size change recomputes only the display area and leaves the surface rect as it
     * was.
     */
    private boolean cameraOpened;

    public MTCameraLayout(Context context) {
        this(context, null);
    }

    public MTCameraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTCameraLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        gestureDetector = new MTGestureDetector(context, this);
        // In the layout editor no cover is created, so this view draws its own debug rectangle in
        // onDraw.
        if (isInEditMode()) {
            setWillNotDraw(false);
        }

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MTCameraLayout);
            // Each setting has two attributes. The second one overrides the first only when it is
            // present, so a layout can use either name.
            coverIconRes = a.getResourceId(R.styleable.MTCameraLayout_coverIcon, 0);
            if (a.hasValue(R.styleable.MTCameraLayout_previewCoverIcon)) {
                coverIconRes = a.getResourceId(R.styleable.MTCameraLayout_previewCoverIcon, coverIconRes);
            }
            coverIconWidth = a.getDimensionPixelOffset(R.styleable.MTCameraLayout_coverIconWidth, 0);
            if (a.hasValue(R.styleable.MTCameraLayout_previewCoverIconWidth)) {
                coverIconWidth = a.getDimensionPixelOffset(R.styleable.MTCameraLayout_previewCoverIconWidth, coverIconWidth);
            }
            coverIconHeight = a.getDimensionPixelOffset(R.styleable.MTCameraLayout_coverIconHeight, 0);
            if (a.hasValue(R.styleable.MTCameraLayout_previewCoverIconHeight)) {
                coverIconHeight = a.getDimensionPixelOffset(R.styleable.MTCameraLayout_previewCoverIconHeight, coverIconHeight);
            }
            coverAnimDuration = a.getInt(R.styleable.MTCameraLayout_coverAnimDuration, 0);
            if (a.hasValue(R.styleable.MTCameraLayout_previewCoverAnimDuration)) {
                coverAnimDuration = a.getInt(R.styleable.MTCameraLayout_previewCoverAnimDuration, coverAnimDuration);
            }
            // With no attribute, the mask color defaults to opaque white, the cover background to
            // transparent, and the interpolator to linear.
            coverColor = a.getColor(R.styleable.MTCameraLayout_coverColor, 0xFFFFFFFF);
            if (a.hasValue(R.styleable.MTCameraLayout_surfaceCoverColor)) {
                coverColor = a.getColor(R.styleable.MTCameraLayout_surfaceCoverColor, coverColor);
            }

            coverBackgroundColor = a.getColor(R.styleable.MTCameraLayout_coverBackgroundColor, Color.TRANSPARENT);
            if (a.hasValue(R.styleable.MTCameraLayout_previewCoverColor)) {
                coverBackgroundColor = a.getColor(R.styleable.MTCameraLayout_previewCoverColor, coverBackgroundColor);
            }
            coverAnimInterpolatorRes = a.getResourceId(R.styleable.MTCameraLayout_previewCoverAnimInterpolator, android.R.anim.linear_interpolator);
            a.recycle();
        }
    }

    /**
     * Reports the current size as the view rect and the previous size as the container rect. On
     * the first layout the old size is 0 by 0, so the container rect is empty.
     */
    private void updateViewRects(int width, int height, int oldWidth, int oldHeight) {
        containerRect.set(0, 0, oldWidth, oldHeight);
        viewRect.set(0, 0, width, height);
        if (cameraLayoutCallback != null) {
            cameraLayoutCallback.onLayoutSizeChanged(this, viewRect, containerRect);
        }
    }

    /**
     * Fits a rectangle of the configured ratio inside the view minus its margins, positions it by
     * alignment and vertical offset, and stores it in displayArea. On a change it updates the
     * cover and notifies the callback. It returns without effect until the cover exists and an
     * aspect ratio is set.
     */
    void updateDisplayArea() {
        MTCamera.PreviewParams previewParams = this.previewParams;
        PreviewCoverView cover = previewCover;
        if (cover == null || previewParams == null || previewParams.aspectRatio == null) {
            return;
        }

        // Used here as height divided by width, since width multiplied by it gives a height.
        final float ratio = previewParams.aspectRatio.value();

        Rect newDisplayArea = new Rect();
        final int borderLeft = previewParams.previewMarginLeft;
        final int borderTop = previewParams.previewMarginTop;
        final int borderRight = getWidth() - previewParams.previewMarginRight;
        final int borderBottom = getHeight() - previewParams.previewMarginBottom;

        final int width = borderRight - borderLeft;
        final int height = borderBottom - borderTop;

        // Height that the full available width would need at this ratio.
        final int scaledHeight = (int) (width * ratio + 0.5f);

        final int finalWidth;
        final int finalHeight;
        // Takes the full height when the ratio is taller than the area allows, and otherwise takes
        // the full width. Either way the rectangle fits inside the margins.
        if (scaledHeight > height) {
            finalWidth = (int) (height / ratio + 0.5f);
            finalHeight = height;
        } else {
            finalWidth = width;
            finalHeight = scaledHeight;
        }

        int newLeft;
        int newTop;
        int newRight;
        int newBottom;

        // Alignment 1 pins the area to the top margin and 2 to the bottom margin; any other value
        // centers it vertically. Every case centers it horizontally.
        switch (previewParams.surfaceAlignment) {
            case 1: {
                int offsetX = (width - finalWidth) / 2;
                newLeft = borderLeft + offsetX;
                newRight = newLeft + finalWidth;
                newTop = borderTop;
                newBottom = newTop + finalHeight;
                break;
            }
            case 2: {
                int offsetX = (width - finalWidth) / 2;
                newLeft = borderLeft + offsetX;
                newRight = newLeft + finalWidth;
                newBottom = borderBottom;
                newTop = newBottom - finalHeight;
                break;
            }
            default: {
                int offsetX = (width - finalWidth) / 2;
                newLeft = borderLeft + offsetX;

                int offsetY = (height - finalHeight) / 2;
                newTop = borderTop + offsetY;

                newRight = newLeft + finalWidth;
                newBottom = newTop + finalHeight;
            }
        }

        // Applies the configured vertical offset to both edges, so the height is kept.
        newTop += previewParams.offsetY;
        newBottom += previewParams.offsetY;

        // Keep the shifted area inside the vertical borders.
        if (newTop < borderTop) {
            // The height is preserved, so an area taller than the space between the borders still
            // overflows at the bottom.
            newBottom += (borderTop - newTop);
            newTop = borderTop;
        } else if (newBottom > borderBottom) {
            newTop += (borderBottom - newBottom);
            newBottom = borderBottom;
        }
        newDisplayArea.set(newLeft, newTop, newRight, newBottom);

        // Callbacks and the cover update fire only on a real change, so repeated calls with the
        // same geometry are cheap.
        if (!displayArea.equals(newDisplayArea)) {
            previousDisplayArea.set(displayArea);
            displayArea.set(newDisplayArea);
            // Passes the new bounds to the cover, which either snaps to them or animates toward
            // them, depending on its animator duration.
            cover.updateBounds(displayArea.left, displayArea.top, displayArea.right, displayArea.bottom);
            cover.requestLayout();
            cameraLayoutCallback.onDisplayAreaChanged(this, displayArea, previousDisplayArea);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // The previous display area is reset to the whole view before the recompute, so a change
        // reported from here compares against the full view.
        previousDisplayArea.set(0, 0, width, height);
        viewRect.set(0, 0, width, height);
        updateViewRects(width, height, oldWidth, oldHeight);
        int length1 = Math.min(width, height);
        int length2 = Math.max(width, height);
        // Writes into the shared FULL_SCREEN constant, so every reader of that constant sees this
        // view's short and long sides.
        MTCamera.AspectRatio.FULL_SCREEN.setShortSide(length1);
        MTCamera.AspectRatio.FULL_SCREEN.setLongSide(length2);
        updateDisplayArea();
        // The surface rect depends on the display area just computed, so it must come after
        // updateDisplayArea.
        if (cameraOpened) {
            updateSurfaceRect();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Every child is measured exactly at this view's size, whatever mode the parent gave.
        final int widthMode = MeasureSpec.EXACTLY;
        final int heightMode = MeasureSpec.EXACTLY;

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // The preview view goes to the surface rect, which may lie partly off screen. While that
        // rect is empty, this pass does not lay it out at all. Every other child, including the
        // cover, fills the whole view.
        if (previewView != null && !isInEditMode() && !surfaceRect.isEmpty()) {
            previewView.layout(surfaceRect.left, surfaceRect.top, surfaceRect.right, surfaceRect.bottom);
        }
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != previewView) {
                child.layout(0, 0, getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            debugPaint.setStyle(Paint.Style.FILL);
            // 0xAAAAAA has a zero alpha byte, so the following setAlpha(255) is what makes the
            // gray opaque.
            debugPaint.setColor(0xAAAAAA);
            debugPaint.setAlpha(255);
            canvas.drawRect(displayArea, debugPaint);
        }
    }

    /**
     * Runs the same surface computation as updateSurfaceRect but only reports whether the result
     * would differ from the stored rect; it changes nothing.
     */
    boolean isSurfaceRectChanged() {
        boolean result = false;
        Rect newSurfaceRect = new Rect();

        int previewWidth = 0;
        int previewHeight = 0;

        if (previewSize != null) {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        } else if (isInEditMode()) {
            previewWidth = 1080;
            previewHeight = 1920;
        }

        // The smaller of the two preview-to-area ratios is used, so the scaled preview covers the
        // display area on both axes and is cropped on one. Example: a 1080 by 1920 preview on a
        // 1000 by 1000 area gives scale 1.08 and a surface of 1000 by 1778.
        float scale = Math.min(((float) previewWidth) / displayArea.width(), ((float) previewHeight) / displayArea.height());

        int finalWith = (int) ((previewWidth / scale) + 0.5f);
        int finalHeight = (int) ((previewHeight / scale) + 0.5f);

        int newLeft = displayArea.left;
        int newTop = displayArea.top;
        int newRight;
        int newBottom;

        // Half the horizontal overflow, so the surface stays centered horizontally on the display
        // area.
        int offsetX = (finalWith - displayArea.width()) / 2;

        int offsetY;
        // Alignment 1 lines the surface top up with the display top, and 2 lines the bottoms up;
        // otherwise the overflow is split. In the 1778-high example, the default case moves the
        // top 389 pixels above the area.
        switch (previewParams.alignment) {
            case 1: {
                offsetY = 0;
                break;
            }
            case 2: {
                offsetY = finalHeight - displayArea.height();
                break;
            }
            default: {
                offsetY = (finalHeight - displayArea.height()) / 2;
            }
        }

        // The vertical offset is added after alignment. The checks below pull the surface back if
        // the offset would uncover an edge of the display area.
        int tempTop = newTop - offsetY + previewParams.offsetY;
        int tempBottom = newTop + finalHeight - offsetY + previewParams.offsetY;

        // Shift the surface so that it still covers the display area vertically.
        if (tempTop > displayArea.top) {
            offsetY = tempTop - displayArea.top;
            newTop = displayArea.top;
            newBottom = tempBottom - offsetY;
        } else if (tempBottom < displayArea.bottom) {
            offsetY = tempBottom - displayArea.bottom;
            newTop = tempTop - offsetY;
            newBottom = displayArea.bottom;
        } else {
            newTop = tempTop;
            newBottom = tempBottom;
        }

        // Moves left by half the overflow; the width is the scaled preview width.
        newLeft -= offsetX;
        newRight = newLeft + finalWith;
        newSurfaceRect.set(newLeft, newTop, newRight, newBottom);

        if (!surfaceRect.equals(newSurfaceRect)) {
            result = true;
        }

        return result;
    }

    /**
     * Computes the preview surface rect, stores it if it changed, asks the preview view to lay out
     * again, and notifies the callback. It does nothing when no preview view has been added.
     */
    void updateSurfaceRect() {
        if (previewView != null) {
            Rect newSurfaceRect = new Rect();

            int previewWidth = 0;
            int previewHeight = 0;

            if (previewSize != null) {
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            } else if (isInEditMode()) {
                previewWidth = 1080;
                previewHeight = 1920;
            }

            // Example: a 1080 by 1920 preview on a 1000 by 1000 area gives scale 1.08 and a 1000
            // by 1778 surface, cropped vertically.
            float scale = Math.min(((float) previewWidth) / displayArea.width(), ((float) previewHeight) / displayArea.height());

            int finalWith = (int) ((previewWidth / scale) + 0.5f);
            int finalHeight = (int) ((previewHeight / scale) + 0.5f);

            int newLeft = displayArea.left;
            int newTop = displayArea.top;
            int newRight;
            int newBottom;

            int offsetX = (finalWith - displayArea.width()) / 2;

            int offsetY;
            switch (previewParams.alignment) {
                case 1: {
                    offsetY = 0;
                    break;
                }
                case 2: {
                    offsetY = finalHeight - displayArea.height();
                    break;
                }
                default: {
                    offsetY = (finalHeight - displayArea.height()) / 2;
                }
            }

            int tempTop = newTop - offsetY + previewParams.offsetY;
            int tempBottom = newTop + finalHeight - offsetY + previewParams.offsetY;

            // Shift the surface so that it still covers the display area vertically.
            if (tempTop > displayArea.top) {
                offsetY = tempTop - displayArea.top;
                newTop = displayArea.top;
                newBottom = tempBottom - offsetY;
            } else if (tempBottom < displayArea.bottom) {
                offsetY = tempBottom - displayArea.bottom;
                newTop = tempTop - offsetY;
                newBottom = displayArea.bottom;
            } else {
                newTop = tempTop;
                newBottom = tempBottom;
            }
            newLeft -= offsetX;
            newRight = newLeft + finalWith;
            newSurfaceRect.set(newLeft, newTop, newRight, newBottom);

            if (!surfaceRect.equals(newSurfaceRect)) {
                // A copy of the current display area is taken before the rect update, and it is
                // what gets reported as the second rect.
                Rect previous = new Rect(displayArea);
                surfaceRect.set(newSurfaceRect);
                if (previewView != null) {
                    previewView.requestLayout();
                }
                cameraLayoutCallback.onSurfaceRectChanged(this, surfaceRect, previous);
            }
        }
    }

    public void showPreviewCover() {
        if (previewCover != null) {
            previewCover.showCover();
        }
    }

    public void hidePreviewCover() {
        if (previewCover != null) {
            previewCover.hideCover();
        }
    }

    public boolean isFpsEnabled() {
        return fpsEnabled;
    }

    @NonNull
    public Rect getDisplayArea() {
        // Returns the field itself, so a caller that changes it changes this view's stored area.
        return displayArea;
    }

    public Point getDisplayAreaCenter() {
        return new Point(displayArea.centerX(), displayArea.centerY());
    }

    public int getDisplayAreaHeight() {
        return displayArea.height();
    }

    public int getDisplayAreaWidth() {
        return displayArea.width();
    }

    /**
     * Gives the display area as fractions of the surface rect, for cropping surface content to the
     * visible area. Example: a 1000 by 1778 surface starting 389 pixels above a 1000 by 1000 area
     * gives left 0, right 1, top about 0.219 and bottom about 0.781.
     */
    @AnyThread
    public RectF getDisplayRectOnSurface() {
        float left = 0f;
        float top = 0f;
        float right = 1f;
        float bottom = 1f;

        // When the surface does not fully contain the display area, including while either rect is
        // empty, the result is the whole surface, 0 to 1.
        if (surfaceRect.contains(displayArea)) {
            float sw = surfaceRect.width();
            float sh = surfaceRect.height();
            float dw = displayArea.width();
            float dh = displayArea.height();

            float offsetX = (displayArea.left - surfaceRect.left);
            float offsetY = (displayArea.top - surfaceRect.top);

            // A matching size on an axis keeps that axis at exactly 0 to 1 instead of computing
            // it.
            if (dw != sw) {
                left = offsetX / sw;
                right = (offsetX + dw) / sw;
            }

            if (dh != sh) {
                top = offsetY / sh;
                bottom = (offsetY + dh) / sh;
            }
        }
        return new RectF(left, top, right, bottom);
    }

    public int getMarginBottomOfDisplayArea() {
        // The gap between the bottom of the display area and the bottom of this view.
        return getHeight() - displayArea.bottom;
    }

    public int getMarginTopOfDisplayArea() {
        return displayArea.top;
    }

    @Nullable
    public View getPreviewView() {
        return previewView;
    }

    /**
     * The cover is created on attach, so attributes read in the constructor and
     * setPreviewCoverEnabled called before attaching are what it uses. Only the first attach adds
     * the cover view; later attaches keep it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode() && previewCover == null) {
            previewCover = new PreviewCoverView(getContext(), coverColor, coverBackgroundColor, coverIconRes, coverIconWidth, coverIconHeight, coverAnimInterpolatorRes, coverAnimDuration);
            // The match-parent params affect measurement only; onLayout stretches the cover over
            // the whole view in any case.
            LayoutParams params = generateDefaultLayoutParams();
            params.height = LayoutParams.MATCH_PARENT;
            params.width = LayoutParams.MATCH_PARENT;
            addView(previewCover, params);
        }
    }

    @Override
    public void onCancel(PointF mDownPos, MotionEvent e) {
        cameraLayoutCallback.onCancel2(mDownPos, e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent initDown, MotionEvent firstUp, MotionEvent twoUp) {
        return cameraLayoutCallback.onDoubleTap2(initDown, firstUp, twoUp);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return cameraLayoutCallback.onDown2(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return cameraLayoutCallback.onFling2(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return cameraLayoutCallback.onFlingFromBottomToTop2(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return cameraLayoutCallback.onFlingFromLeftToRight2(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return cameraLayoutCallback.onFlingFromRightToLeft2(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return cameraLayoutCallback.onFlingFromTopToBottom2(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return cameraLayoutCallback.onLongPress2(e);
    }

    @Override
    public boolean onLongPressUp(MotionEvent e) {
        return cameraLayoutCallback.onLongPressUp2(e);
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent e) {
        return cameraLayoutCallback.onMajorFingerDown(e);
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent e) {
        return cameraLayoutCallback.onMajorFingerUp2(e);
    }

    @Override
    public boolean onMajorScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return cameraLayoutCallback.onMajorScroll2(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent e) {
        return cameraLayoutCallback.onMinorFingerDown2(e);
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent e) {
        return cameraLayoutCallback.onMinorFingerUp2(e);
    }

    @Override
    public boolean onPinch(MTGestureDetector detector) {
        return cameraLayoutCallback.onPinch2(detector);
    }

    @Override
    public boolean onPinchBegin(MTGestureDetector detector) {
        return cameraLayoutCallback.onPinchBegin2(detector);
    }

    @Override
    public void onPinchEnd(MTGestureDetector detector) {
        cameraLayoutCallback.onPinchEnd2(detector);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return cameraLayoutCallback.onScroll2(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        cameraLayoutCallback.onShowPress2(e);
    }

    @Override
    public void onSingleTap(MotionEvent afterDown, MotionEvent up) {
        // Coordinates are truncated to ints and tested against the display area. The callback
        // receives the result instead of the tap being filtered out.
        int x = (int) afterDown.getX();
        int y = (int) afterDown.getY();
        boolean isInDisplayArea = displayArea.contains(x, y);

        cameraLayoutCallback.onSingleTapInDisplayArea(afterDown, up, isInDisplayArea);
    }

    @Override
    public boolean onTap(MotionEvent afterDown, MotionEvent up) {
        return cameraLayoutCallback.onTap2(afterDown, up);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Compound assignment always evaluates its right side, so both detectors and the callback
        // see every event. The event is consumed if any one of them returns true.
        boolean consume = gestureDetector.onTouchEvent(event);
        if (extraGestureDetector != null) {
            consume |= extraGestureDetector.onTouchEvent(event);
        }
        consume |= cameraLayoutCallback.onTouch(event);
        return consume;
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        // Whichever SurfaceView or TextureView is added last becomes the preview view that
        // onLayout places.
        if (view instanceof SurfaceView) {
            previewView = view;
        } else if (view instanceof TextureView) {
            previewView = view;
        }
    }

    /**
     * Switches the cover between animated and instant transitions. It does nothing before the
     * cover is attached.
     */
    void setAnimEnabled(boolean enabled) {
        if (previewCover != null) {
            previewCover.setAnimEnabled2(enabled);
        }
    }

    void setCameraLayoutCallback(CameraLayoutCallback cameraLayoutCallback) {
        this.cameraLayoutCallback = cameraLayoutCallback;
    }

    void setCameraOpened(boolean cameraOpened) {
        this.cameraOpened = cameraOpened;
    }

    void setExtraGestureDetector(MTGestureDetector extraGestureDetector) {
        this.extraGestureDetector = extraGestureDetector;
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setFps(long fps) {
        // The value is stored only while FPS display is on. postInvalidate allows the call from
        // any thread.
        if (fpsEnabled) {
            outputFps = fps;
            if (previewCover != null) {
                previewCover.postInvalidate();
            }
        }
    }

    void setFpsEnabled(boolean fpsEnabled) {
        this.fpsEnabled = fpsEnabled;
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setInputFps(long fps) {
        if (fpsEnabled) {
            inputFps = fps;
            if (previewCover != null) {
                previewCover.postInvalidate();
            }
        }
    }

    /**
     * Changing this after the cover exists leaves its current state alone; only later showCover
     * calls read the new value.
     */
    public void setPreviewCoverEnabled(boolean enabled) {
        previewCoverEnabled = enabled;
    }

    void setPreviewParams(MTCamera.PreviewParams params) {
        // Nothing is recomputed here; the params take effect on the next updateDisplayArea or
        // updateSurfaceRect.
        previewParams = params;
    }

    void setPreviewSize(MTCamera.Resolution size) {
        previewSize = size;
    }

    /**
     * Index 0 puts the preview view under every other child, so the cover draws on top of it.
     * onViewAdded reassigns the same view.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addPreviewView(View view, ViewGroup.LayoutParams params) {
        previewView = view;
        addView(previewView, 0, params);
    }

    /**
     * The channel through which the layout reports gestures, raw touch events and geometry changes
     * to its owner.
     */
    interface CameraLayoutCallback {

        void onCancel2(PointF mDownPos, MotionEvent e);

        boolean onDoubleTap2(MotionEvent initDown, MotionEvent firstUp, MotionEvent twoUp);

        boolean onDown2(MotionEvent e);

        boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onFlingFromBottomToTop2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onFlingFromLeftToRight2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onFlingFromRightToLeft2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onFlingFromTopToBottom2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onLongPress2(MotionEvent e);

        boolean onLongPressUp2(MotionEvent e);

        @Keep
        boolean onMajorFingerDown(MotionEvent e);

        boolean onMajorFingerUp2(MotionEvent e);

        boolean onMajorScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onMinorFingerDown2(MotionEvent e);

        boolean onMinorFingerUp2(MotionEvent e);

        boolean onPinch2(MTGestureDetector detector);

        boolean onPinchBegin2(MTGestureDetector detector);

        void onPinchEnd2(MTGestureDetector detector);

        boolean onScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onShowPress2(MotionEvent e);

        void onSingleTapInDisplayArea(MotionEvent e, MotionEvent next, boolean isInDisplayArea);

        boolean onTap2(MotionEvent afterDown, MotionEvent up);

        boolean onTouch(MotionEvent event);

        /**
         * area is the current size and container is the previous size, both with origin 0, 0.
         */
        void onLayoutSizeChanged(MTCameraLayout cameraLayout, Rect area, Rect container);

        void onDisplayAreaChanged(MTCameraLayout cameraLayout, Rect area, Rect previousArea);

        /**
         * current is the stored surface rect. pre is a copy of the display area taken just before
         * the update.
         */
        void onSurfaceRectChanged(MTCameraLayout cameraLayout, Rect current, Rect pre);
    }

    /**
     * Masks the preview outside a rectangle. It fills the strips around animatedRect with color,
     * draws an optional icon centered in that rectangle, and can show the background color over
     * the whole view. Moves between display areas are either instant or animated from displayRect
     * to targetRect.
     */
    private class PreviewCoverView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        /**
         * Drives the transition from 0 to 1. Its duration is 0 unless animation has been enabled,
         * and a zero duration makes updateBounds snap.
         */
        private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

        private int color;
        private int backgroundColor;

        /**
         * targetRect is the requested area, displayRect is where the current transition started,
         * and animatedRect is what is drawn. They become equal once a transition ends.
         */
        private Rect targetRect = new Rect();
        private Rect displayRect = new Rect();
        private Rect animatedRect = new Rect();
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private Drawable drawable;
        private int animDuration;
        private int iconWidth;
        private int iconHeight;
        /**
         * Set when a hide request arrives during a transition; it is applied in onAnimationEnd and
         * cleared by showCover.
         */
        private boolean hidePending;

        public PreviewCoverView(Context context, @ColorInt int color, @ColorInt int backgroundColor, @DrawableRes int drawableId, @Px int width, @Px int height, @InterpolatorRes int animInterpolatorRes, int animDuration) {
            super(context, null);
            // The view is marked as not drawing its own content until updateBounds first clears
            // the flag.
            setWillNotDraw(true);
            this.color = color;
            this.animDuration = animDuration;
            this.backgroundColor = backgroundColor;

            // This changes only the local parameter. The field keeps the configured color, so a
            // later showCover can still apply it if the cover is enabled.
            if (!previewCoverEnabled) {
                backgroundColor = Color.TRANSPARENT;
            }
            setBackgroundColor(backgroundColor);

            Interpolator interpolator = AnimationUtils.loadInterpolator(context, animInterpolatorRes);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.setDuration(0);
            animator.addListener(this);
            animator.addUpdateListener(this);
            iconWidth = width;
            iconHeight = height;
            try {
                // When the id does not name a drawable, such as the default 0, the caught
                // exception leaves drawable null and the cover runs without an icon.
                drawable = getResources().getDrawable(drawableId);
                if (drawable != null) {
                    drawable.setVisible(previewCoverEnabled, false);
                }
            } catch (Resources.NotFoundException ignore) {}
        }

        /**
         * Hides at once when no transition is running. Otherwise it defers, so the cover stays up
         * until the animation ends.
         */
        private void hideCover() {
            if (!animator.isRunning()) {
                CameraLog.debug(TAG, "Hide preview cover.");
                setBackgroundColor(Color.TRANSPARENT);
                if (drawable != null) {
                    drawable.setVisible(false, false);
                }
                invalidate();
            } else {
                CameraLog.debug(TAG, "Hide preview cover on anim end.");
                hidePending = true;
            }
        }

        private void setAnimEnabled2(boolean enabled) {
            animator.setDuration(enabled ? animDuration : 0);
        }

        /**
         * Cancels any pending hide even when the cover is disabled, but restores the background
         * and icon only when enabled.
         */
        private void showCover() {
            CameraLog.debug(TAG, "Show preview cover.");
            hidePending = false;
            if (previewCoverEnabled) {
                setBackgroundColor(backgroundColor);
                if (drawable != null) {
                    drawable.setVisible(true, false);
                }
                invalidate();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Commits the target as the new start point, so the next transition begins from here.
            displayRect.set(targetRect);
            animatedRect.set(targetRect);
            if (drawable != null && hidePending) {
                drawable.setVisible(false, false);
            }
            if (hidePending) {
                setBackgroundColor(Color.TRANSPARENT);
            }
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        /**
         * Shows the background and icon for the length of a transition. This does not check
         * whether the cover is enabled.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            if (drawable != null) {
                drawable.setVisible(true, false);
            }
            setBackgroundColor(backgroundColor);
            invalidate();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each edge moves linearly from displayRect toward targetRect. Example: top from 0 to
            // 200 at rate 0.25 gives 50.
            float rate = (Float) animation.getAnimatedValue();
            int deltaLeft = targetRect.left - displayRect.left;
            int deltaRight = targetRect.right - displayRect.right;
            int deltaTop = targetRect.top - displayRect.top;
            int deltaBottom = targetRect.bottom - displayRect.bottom;

            animatedRect.left = (int) (displayRect.left + (deltaLeft * rate));
            animatedRect.right = (int) (displayRect.right + (deltaRight * rate));
            animatedRect.top = (int) (displayRect.top + (deltaTop * rate));
            animatedRect.bottom = (int) (displayRect.bottom + (deltaBottom * rate));
            if (drawable != null) {
                // Drawable levels run from 0 to 10000.
                drawable.setLevel((int) (rate * 10000f));
                int centerX = animatedRect.centerX();
                int centerY = animatedRect.centerY();

                int width;
                if (iconWidth != 0) {
                    width = iconWidth;
                } else {
                    width = drawable.getIntrinsicWidth();
                }

                int height;
                if (iconHeight != 0) {
                    height = iconHeight;
                } else {
                    height = drawable.getIntrinsicHeight();
                }
                // Integer halves are used, so an odd icon size ends up one pixel smaller in the
                // bounds.
                drawable.setBounds(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Drawing order is the icon first, then the four masking strips. The strips overlap at
            // the corners, and they can cover the icon where it extends outside animatedRect.
            paint.setColor(color);
            int width = getWidth();
            int height = getHeight();
            if (drawable != null && drawable.isVisible()) {
                drawable.draw(canvas);
            }
            canvas.drawRect(0, 0, width, animatedRect.top, paint);
            canvas.drawRect(0, animatedRect.bottom, width, height, paint);
            canvas.drawRect(0, 0, animatedRect.left, height, paint);
            canvas.drawRect(animatedRect.right, 0, width, height, paint);
            // Draws two red lines at the top-left of the visible area, with baselines 35 and 70
            // pixels below its top.
            if (fpsEnabled) {
                paint.setColor(0xffff0000);
                paint.setTextSize(FPS_TEXT_SIZE);
                canvas.drawText("Input FPS: " + inputFps, animatedRect.left, animatedRect.top + FPS_TEXT_SIZE, paint);
                canvas.drawText("Output FPS: " + outputFps, animatedRect.left, animatedRect.top + FPS_TEXT_SIZE * 2, paint);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
            super.onSizeChanged(w, h, oldW, oldH);
            // A resize turns animation off, so later bound updates snap until setAnimEnabled2 is
            // called again.
            animator.setDuration(0);
            // Before the first bounds arrive, both the start and drawn rects cover the whole view,
            // so a first animated move shrinks in from the full view.
            if (displayRect.isEmpty()) {
                displayRect.set(0, 0, w, h);
            }
            if (animatedRect.isEmpty()) {
                animatedRect.set(0, 0, w, h);
            }
        }

        /**
         * Records the new target. With zero duration it moves the drawn rect and icon there at
         * once; otherwise it starts the animator, which interpolates from displayRect.
         */
        private void updateBounds(int left, int top, int right, int bottom) {
            setWillNotDraw(false);
            targetRect.set(left, top, right, bottom);
            if (animator.getDuration() == 0) {
                animatedRect.set(targetRect);
                displayRect.set(targetRect);
                if (drawable != null) {
                    int centerX = animatedRect.centerX();
                    int centerY = animatedRect.centerY();
                    int width;
                    if (iconWidth != 0) {
                        width = iconWidth;
                    } else {
                        width = drawable.getIntrinsicWidth();
                    }
                    int height;
                    if (iconHeight != 0) {
                        height = iconHeight;
                    } else {
                        height = drawable.getIntrinsicHeight();
                    }
                    drawable.setBounds(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
                }
            } else {
                animator.start();
            }
        }
    }

}
