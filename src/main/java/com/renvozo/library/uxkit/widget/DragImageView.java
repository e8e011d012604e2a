/*
 * Draws a background picture fitted and centered in the view, then each placed image in list order
 * with its own center, scale and rotation, and finally a frame and control images around the
 * selected image. Positions are view pixels relative to imageRect, the picture's rectangle on
 * screen; the getters convert them to picture pixels. The gesture detector sees each touch first
 * and handles taps and long presses; onTouchEvent then moves, scales or rotates the last image of
 * the list. Every change is reported through several parallel listener interfaces.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;

/**
 * Shows a picture and the images placed on it (stickers, texts). The selected image, always the
 * last of the list, can be dragged, scaled and rotated with the bottom-right control, flipped with
 * the top-left one and deleted or edited with the top-right one.
 */
public class DragImageView extends View {

    private static final String TAG = "DragImageView";

    /**
     * Declared in the row-major order of a 3x3 grid; place derives column and row from the
     * ordinal, so reordering the constants moves stickers.
     */
    public enum NinePatchPosition {
        LEFT_TOP_CORNER, TOP_EDGE, RIGHT_TOP_CORNER, LEFT_EDGE, CENTER, RIGHT_EDGE,
        LEFT_BOTTOM_CORNER, BOTTOM_EDGE, RIGHT_BOTTOM_CORNER
    }

    /**
     * Where a new image goes: a face point (center, degree and size in face-detection pixels of
     * width detectWidth) or a slot of the picture's 3x3 grid.
     */
    public static class StickerPlacement {
        /**
         * Center in face-detection pixels, scaled to the view by the imageRect width divided by
         * detectWidth.
         */
        public PointF center;
        public float degree;
        /**
         * Wanted width in face-detection pixels; 0 or less keeps the default scale.
         */
        public float targetSize;
        public float detectWidth;
        /**
         * Copied onto the entity by addDragImage whenever a placement is given.
         */
        public int imageHash;
        /**
         * When set, it takes precedence over the face point.
         */
        public NinePatchPosition ninePatchPosition;
    }

    /** One placed image and its transform in view coordinates. */
    public static class DragImageEntity {
        /**
         * Must be non-null once the entity is in the list, because hit tests and corners read its
         * size.
         */
        public Bitmap bitmap;
        public float centerX, centerY;
        /**
         * View pixels per bitmap pixel.
         */
        public float scale = 1f;
        /**
         * Clockwise rotation in degrees about the center.
         */
        public float degree;
        public RectF[] pieceRects;
        public int imageHash;
        public Object tag;

        /** Corners left-top, right-top, right-bottom, left-bottom as x,y pairs. */
        public float[] corners() {
            // The bitmap's corners around its own center are scaled, rotated, then moved to the
            // center, the same order onDraw uses. E.g. a 100 x 50 bitmap at scale 2 with no
            // rotation and center (300, 200) gives left-top (200, 150) and right-bottom (400,
            // 250).
            float w = bitmap.getWidth() / 2f, h = bitmap.getHeight() / 2f;
            float[] p = {-w, -h, w, -h, w, h, -w, h};
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            m.postRotate(degree);
            m.postTranslate(centerX, centerY);
            m.mapPoints(p);
            return p;
        }
    }

    /**
     * Each listener kind has its own field, so a tap on a control fires both kinds when both are
     * set.
     */
    public interface TopRightImageTouchListener {
        void topRightTouchAction();
    }

    public interface TopLeftImageTouchListener {
        void topLeftTouchAction();
    }

    public interface OnTopRightImageTouchListener {
        void onClickTopRight();
    }

    public interface OnTopLeftImageTouchListener {
        void onClickHorizontalFlip();
    }

    /**
     * This view reports long press, double tap, single tap, moves (with the eight corner
     * coordinates), release and selection changes (an index or -1) through these methods.
     */
    public interface DragViewTouchListener {
        void dragOriginOtherTouch(int fromIndex);

        void dragOriginClearTouch(float[] cachedMatrix);

        void dragOriginReset(float[] cachedMatrix);

        void dragMoveOtherTouch(float[] cachedMatrix);

        void dragSingleTapTouch();

        void dragUpTouch();

        void dragLongPressTouch();

        void dragDoubleTapTouch();

        void DragOtherStatus(int status);
    }

    /**
     * onDragViewChange gets the selected index or -1, onTouchMove gets the eight corners of the
     * moved image, and onTouchDown and onTouchUp get the raw touch point.
     */
    public interface OnDragViewTouchListener {
        void onDragViewReleased();

        void onTouchDown(float[] downPoint);

        void onDragViewChange(int position);

        void onTouchBegan();

        void onClickDragView(int editBorderPosition);

        void onTouchUp(float[] downPoint);

        void onTouchEnded();

        void onTouchMove(float[] moveps);

        void onDragViewCancelled();
    }

    public abstract static class OnDragListener {
        public void onHideMaterialSelector() {
        }

        public void onDragViewChange(int viewState) {
        }

        public void onDown(float[] coordinates) {
        }

        public void onTouchBegan() {
        }

        public void onClickDragView(int position) {
        }

        public void onMove(float[] coordinates) {
        }

        public void onLongPressedDown() {
        }

        public void onUp(float[] coordinates) {
        }

        public void onLongPressedUp() {
        }
    }

    /**
     * MODE_NONE ignores moves, MODE_DRAG moves the last image, and MODE_ROTATE_SCALE turns and
     * resizes it about its center.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ROTATE_SCALE = 2;

    /**
     * Draw order is list order, so the last entity is drawn on top and is the one counted as
     * selected.
     */
    final ArrayList<DragImageEntity> dragImageEntities = new ArrayList<>();
    /**
     * Selection is only a flag, and the selected image is always the last one; getCurrentIndex
     * reports no selection for an empty list even when the flag is set.
     */
    boolean isSelectedMode;
    /**
     * Receives taps, drag start and finish, moves and rotations.
     */
    DragImageListener mListener;

    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap picture;
    /**
     * The picture's fit-centered rectangle in view pixels; every entity position and scale is
     * measured against it.
     */
    private final RectF imageRect = new RectF();
    private Bitmap topLeftImage, topRightImage, bottomRightImage;
    /**
     * These flags hide the flip control and the top-right control for both drawing and hit
     * testing.
     */
    private boolean needTopLeft = true, needTopRight = true;
    /**
     * Set through setLongPressed; while it is true, moves are ignored. The next up or cancel
     * clears it.
     */
    private boolean longPressed;
    /**
     * Kept only so that onSaveInstance can save it.
     */
    private int dragStatus = -1;
    private int mode = MODE_NONE;
    /**
     * Pointer position of the previous event; each move applies only the change since then.
     */
    private float lastX, lastY;

    private TopRightImageTouchListener topRightListener;
    private TopLeftImageTouchListener topLeftListener;
    private OnTopRightImageTouchListener onTopRightListener;
    private OnTopLeftImageTouchListener onTopLeftListener;
    private DragViewTouchListener dragViewTouchListener;
    private OnDragViewTouchListener onDragViewTouchListener;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The gesture listener is given this view, which it can drive through the package-level
        // static helpers below.
        gestureDetector = new GestureDetector(context, new DragImageGestureListener(this));
        // The double-tap listener only reports dragDoubleTapTouch; returning false leaves the
        // event otherwise unhandled.
        gestureDetector.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (dragViewTouchListener != null) {
                    dragViewTouchListener.dragDoubleTapTouch();
                }
                return false;
            }
        });
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2f);
    }

    static String getLogTag() {
        return TAG;
    }

    /**
     * Only a change to true notifies the listener; onTouchEvent clears the flag on up or cancel
     * without any callback.
     */
    static void setLongPressed(DragImageView view, boolean longPressed) {
        view.longPressed = longPressed;
        if (longPressed) {
            if (view.dragViewTouchListener != null) {
                view.dragViewTouchListener.dragLongPressTouch();
            }
        }
    }

    /** The gesture listener took entity out of the list and adds it back at the end. */
    static void moveEntityToFront(DragImageView view, DragImageEntity entity) {
        view.onEntityMovedToFront(entity);
    }

    /** Subclasses that keep a list in step with the drag entities reorder it here. */
    protected void onEntityMovedToFront(DragImageEntity entity) {
    }

    /** Distance between two points. */
    public static float spacing(PointF a, PointF b) {
        // E.g. (0, 0) to (3, 4) gives 5.
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }

    /** Angle in degrees of the line from a to b, clockwise positive. */
    public static float computeDegree(PointF a, PointF b) {
        // Screen y grows downward, so (0, 0) to (0, 10) gives 90.
        return (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
    }

    public boolean loadBitmap(Bitmap bitmap) {
        // A null or recycled bitmap is refused and the previous picture stays.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        picture = bitmap;
        // Placed images keep their view coordinates; only onSizeChanged rescales them.
        computeImageRect();
        invalidate();
        return true;
    }

    private void computeImageRect() {
        // Before layout the rectangle is the bitmap's own size at the origin, or empty when there
        // is no picture; place recomputes it if it is empty.
        if (picture == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.set(0, 0, picture != null ? picture.getWidth() : 0, picture != null ? picture.getHeight() : 0);
            return;
        }
        // Fit-center scale, e.g. a 2000 x 1000 picture in a 1080 x 1920 view gives 0.54, which
        // makes a 1080 x 540 rectangle with its top at 690.
        float s = Math.min(getWidth() / (float) picture.getWidth(), getHeight() / (float) picture.getHeight());
        float w = picture.getWidth() * s, h = picture.getHeight() * s;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF old = new RectF(imageRect);
        computeImageRect();
        // Entities are moved and scaled by the width ratio, which also fits the heights because
        // the picture keeps its aspect. E.g. a rectangle that grows from 540 to 1080 wide doubles
        // each offset from its left-top corner and each scale. Nothing moves when either rectangle
        // has no width.
        if (old.width() > 0 && imageRect.width() > 0) {
            float r = imageRect.width() / old.width();
            for (DragImageEntity e : dragImageEntities) {
                e.centerX = imageRect.left + (e.centerX - old.left) * r;
                e.centerY = imageRect.top + (e.centerY - old.top) * r;
                e.scale *= r;
            }
        }
    }

    /**
     * The live list, not a copy; changes made through it skip redraw and listeners.
     */
    public ArrayList<DragImageEntity> getDragImageEntities() {
        return dragImageEntities;
    }

    public DragImageEntity getFirstDragImageEntity() {
        // The bottom-most image, or null when there is none.
        return dragImageEntities.isEmpty() ? null : dragImageEntities.get(0);
    }

    /** Index of the selected image, or -1. */
    public int getCurrentIndex() {
        return isSelectedMode && !dragImageEntities.isEmpty() ? dragImageEntities.size() - 1 : -1;
    }

    /**
     * Adds bitmap as a new image (fromAddText) or puts it in place of the selected one. A new image
     * goes where placement says, else in the middle of the picture at half its width.
     */
    public void addDragImage(boolean fromAddText, Bitmap bitmap, StickerPlacement placement, boolean needResetPosition) {
        DragImageEntity entity;
        // A replacement requested while there is no image yet adds a new one instead.
        if (fromAddText || dragImageEntities.isEmpty()) {
            entity = new DragImageEntity();
            entity.bitmap = bitmap;
            place(entity, placement);
            dragImageEntities.add(entity);
        } else {
            // Replaces the bitmap of the last image whether or not it is selected; its position
            // stays unless needResetPosition is set.
            entity = dragImageEntities.get(dragImageEntities.size() - 1);
            entity.bitmap = bitmap;
            if (needResetPosition) {
                place(entity, placement);
            }
        }
        if (placement != null) {
            entity.imageHash = placement.imageHash;
        }
        // Either way, the new or replaced image becomes selected and listeners get its index.
        isSelectedMode = true;
        notifySelection(dragImageEntities.size() - 1);
        invalidate();
    }

    /** Shows bitmap as the one image of the view, keeping its place when there is one. */
    public void setDragImage(Bitmap bitmap, StickerPlacement placement, RectF[] pieceRects, boolean displayAnimation) {
        // Passing false keeps an existing image's transform and only swaps its bitmap.
        addDragImage(false, bitmap, placement, false);
        // pieceRects is set after addDragImage, so the entity exists even when the list was empty.
        dragImageEntities.get(dragImageEntities.size() - 1).pieceRects = pieceRects;
    }

    /**
     * By default the image goes to the picture center at half the picture's width, e.g. a
     * 1080-wide rectangle and a 270-wide bitmap give scale 2.
     */
    private void place(DragImageEntity entity, StickerPlacement placement) {
        if (imageRect.isEmpty()) {
            computeImageRect();
        }
        float bw = entity.bitmap.getWidth();
        entity.centerX = imageRect.centerX();
        entity.centerY = imageRect.centerY();
        entity.degree = 0;
        entity.scale = bw > 0 ? imageRect.width() / 2f / bw : 1f;
        if (placement == null) {
            return;
        }
        if (placement.ninePatchPosition != null) {
            int slot = placement.ninePatchPosition.ordinal();
            // Slot 8 (RIGHT_BOTTOM_CORNER) is column 2, row 2, so x = left + 5/6 of the width;
            // images placed in a slot take a third of the picture width.
            entity.centerX = imageRect.left + imageRect.width() * (slot % 3 * 2 + 1) / 6f;
            entity.centerY = imageRect.top + imageRect.height() * (slot / 3 * 2 + 1) / 6f;
            entity.scale = bw > 0 ? imageRect.width() / 3f / bw : 1f;
        } else if (placement.center != null && placement.detectWidth > 0) {
            // E.g. detectWidth 500 with a 1000-wide rectangle gives r = 2, so center (100, 150)
            // lands at (left + 200, top + 300), and targetSize 80 on a 40-wide bitmap gives scale
            // 4.
            float r = imageRect.width() / placement.detectWidth;
            entity.centerX = imageRect.left + placement.center.x * r;
            entity.centerY = imageRect.top + placement.center.y * r;
            entity.degree = placement.degree;
            if (bw > 0 && placement.targetSize > 0) {
                entity.scale = placement.targetSize * r / bw;
            }
        }
    }

    /** Puts entity at centerX/centerY (fractions of the picture), size (fraction of its width), angle. */
    public void updateDragInfo(DragImageEntity entity, float centerX, float centerY, float size, float angle) {
        // Works from fractions of the picture, e.g. size 0.25 on an 800-wide rectangle with a
        // 100-wide bitmap gives scale 2.
        entity.centerX = imageRect.left + centerX * imageRect.width();
        entity.centerY = imageRect.top + centerY * imageRect.height();
        entity.scale = size * imageRect.width() / entity.bitmap.getWidth();
        entity.degree = angle;
        invalidate();
    }

    /** Removes the selected image; returns its index, or -1 when none is selected. */
    public int deleteImage() {
        // Nothing is removed when no image is selected.
        int index = getCurrentIndex();
        if (index >= 0) {
            dragImageEntities.remove(index);
            // Selection is cleared, so the image now last is not selected automatically.
            isSelectedMode = false;
            notifySelection(-1);
            invalidate();
        }
        return index;
    }

    /** Scale from the image bitmap to a picture imageWidth pixels wide. */
    public float getScale(DragImageEntity entity, int imageWidth) {
        // Converts the view scale to picture pixels, e.g. scale 2 on a 540-wide rectangle for a
        // 2000-wide picture gives about 7.41.
        return entity.scale * imageWidth / imageRect.width();
    }

    public float getDegree(DragImageEntity entity) {
        return entity.degree;
    }

    public float getCenterX(DragImageEntity entity, int imageWidth) {
        // The offset from the rectangle's left-top corner is stretched from view pixels to picture
        // pixels.
        return (entity.centerX - imageRect.left) * imageWidth / imageRect.width();
    }

    public float getCenterY(DragImageEntity entity, int imageHeight) {
        return (entity.centerY - imageRect.top) * imageHeight / imageRect.height();
    }

    /** Index of the topmost image under x, y, or -1. */
    int isInDragViewRect(boolean selectedMode, float x, float y) {
        // Searched from the end, so the topmost image wins where images overlap.
        for (int i = dragImageEntities.size() - 1; i >= 0; i--) {
            if (contains(dragImageEntities.get(i), x, y)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(DragImageEntity e, float x, float y) {
        // Maps the touch into the bitmap's unscaled, unrotated frame by undoing the translation,
        // rotation and scale in reverse order, then tests it against half the bitmap size, so
        // rotated images are hit exactly.
        Matrix inverse = new Matrix();
        inverse.postTranslate(-e.centerX, -e.centerY);
        inverse.postRotate(-e.degree);
        inverse.postScale(1f / e.scale, 1f / e.scale);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return Math.abs(p[0]) <= e.bitmap.getWidth() / 2f && Math.abs(p[1]) <= e.bitmap.getHeight() / 2f;
    }

    /** Which control of the selected image is under x, y: 0 top-left, 1 top-right, 2 bottom-right, -1 none. */
    private int controlAt(float x, float y) {
        int index = getCurrentIndex();
        if (index < 0) {
            return -1;
        }
        float[] c = dragImageEntities.get(index).corners();
        // Hidden controls are null here and are never hit; they are checked in top-left,
        // top-right, bottom-right order.
        Bitmap[] images = {needTopLeft ? topLeftImage : null, needTopRight ? topRightImage : null, bottomRightImage};
        int[] corner = {0, 2, 4};
        for (int i = 0; i < 3; i++) {
            // The hit area is the control image plus 8 px on each side, centered on the corner;
            // offsets 0, 2 and 4 pick each corner's x in the corners array.
            if (images[i] != null && Math.abs(x - c[corner[i]]) <= images[i].getWidth() / 2f + 8
                    && Math.abs(y - c[corner[i] + 1]) <= images[i].getHeight() / 2f + 8) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles a single tap. A tap on a control fires only that control's listeners, a tap on an
     * image reports its index, and a tap elsewhere clears the selection, reports cancellation and
     * performs a click.
     */
    void singleTaps(MotionEvent e) {
        int control = controlAt(e.getX(), e.getY());
        if (control == 0) {
            if (topLeftListener != null) {
                topLeftListener.topLeftTouchAction();
            }
            if (onTopLeftListener != null) {
                onTopLeftListener.onClickHorizontalFlip();
            }
            return;
        }
        if (control == 1) {
            if (topRightListener != null) {
                topRightListener.topRightTouchAction();
            }
            if (onTopRightListener != null) {
                onTopRightListener.onClickTopRight();
            }
            return;
        }
        int index = isInDragViewRect(isSelectedMode, e.getX(), e.getY());
        if (index >= 0) {
            if (mListener != null) {
                mListener.onItemTapped(index);
            }
            if (dragViewTouchListener != null) {
                dragViewTouchListener.dragSingleTapTouch();
            }
            if (onDragViewTouchListener != null) {
                onDragViewTouchListener.onClickDragView(index);
            }
        } else {
            if (isSelectedMode) {
                isSelectedMode = false;
                notifySelection(-1);
                invalidate();
            }
            if (onDragViewTouchListener != null) {
                onDragViewTouchListener.onDragViewCancelled();
            }
            performClick();
        }
    }

    /**
     * Sends the same index, or -1, to both selection listeners.
     */
    private void notifySelection(int index) {
        if (dragViewTouchListener != null) {
            dragViewTouchListener.DragOtherStatus(index);
        }
        if (onDragViewTouchListener != null) {
            onDragViewTouchListener.onDragViewChange(index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float[] point = {x, y};
        // Controls are hit-tested before the gesture detector sees the down, so they belong to the
        // image that was selected before this touch, not one the detector may bring to the front.
        int control = event.getActionMasked() == MotionEvent.ACTION_DOWN ? controlAt(x, y) : -1;
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // The bottom-right control acts on the selected image even where the touch lies
                // outside it; otherwise the topmost image under the finger is used.
                int index = control == 2 ? getCurrentIndex() : isInDragViewRect(isSelectedMode, x, y);
                mode = index < 0 ? MODE_NONE : control == 2 ? MODE_ROTATE_SCALE : MODE_DRAG;
                if (index >= 0) {
                    // The gesture listener moved the touched image to the end of the list.
                    notifySelection(dragImageEntities.size() - 1);
                }
                if (onDragViewTouchListener != null) {
                    onDragViewTouchListener.onTouchBegan();
                    onDragViewTouchListener.onTouchDown(point);
                }
                if (mode != MODE_NONE && mListener != null) {
                    mListener.onDragStart();
                }
                invalidate();
                // The down must be claimed to receive the moves and the up of the same gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_NONE || longPressed || dragImageEntities.isEmpty()) {
                    return true;
                }
                // The image that moves is always the last one in the list.
                DragImageEntity e = dragImageEntities.get(dragImageEntities.size() - 1);
                if (mode == MODE_DRAG) {
                    e.centerX += x - lastX;
                    e.centerY += y - lastY;
                    if (mListener != null) {
                        mListener.onDragMove(point);
                    }
                } else {
                    // Scale follows the change in distance from the center, and rotation follows
                    // the change in angle. E.g. center (0, 0), previous point (100, 0) and new
                    // point (0, 200) double the scale and add 90 degrees.
                    PointF center = new PointF(e.centerX, e.centerY);
                    float before = spacing(center, new PointF(lastX, lastY));
                    // A previous distance of zero would divide by zero, so scaling is skipped in
                    // that case.
                    if (before > 0) {
                        e.scale *= spacing(center, new PointF(x, y)) / before;
                    }
                    e.degree += computeDegree(center, new PointF(x, y)) - computeDegree(center, new PointF(lastX, lastY));
                    if (mListener != null) {
                        mListener.onRotate(point);
                    }
                }
                lastX = x;
                lastY = y;
                // Listeners receive the new corners after each step.
                float[] corners = e.corners();
                if (dragViewTouchListener != null) {
                    dragViewTouchListener.dragMoveOtherTouch(corners);
                }
                if (onDragViewTouchListener != null) {
                    onDragViewTouchListener.onTouchMove(corners);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            // Up and cancel are handled alike: long press and mode are reset, and onDragFinish
            // goes out only when an image was being moved.
            case MotionEvent.ACTION_CANCEL:
                if (longPressed) {
                    longPressed = false;
                }
                if (mode != MODE_NONE && mListener != null) {
                    mListener.onDragFinish();
                }
                mode = MODE_NONE;
                if (dragViewTouchListener != null) {
                    dragViewTouchListener.dragUpTouch();
                }
                if (onDragViewTouchListener != null) {
                    onDragViewTouchListener.onTouchUp(point);
                    onDragViewTouchListener.onTouchEnded();
                    onDragViewTouchListener.onDragViewReleased();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture != null && !picture.isRecycled()) {
            canvas.drawBitmap(picture, null, imageRect, paint);
        }
        Matrix m = new Matrix();
        for (DragImageEntity e : dragImageEntities) {
            // Null or recycled bitmaps are skipped, so a released bitmap does not break drawing.
            if (e.bitmap == null || e.bitmap.isRecycled()) {
                continue;
            }
            // Uses the same transform order as corners, so the frame and the hit tests match what
            // is drawn.
            m.reset();
            m.postTranslate(-e.bitmap.getWidth() / 2f, -e.bitmap.getHeight() / 2f);
            m.postScale(e.scale, e.scale);
            m.postRotate(e.degree);
            m.postTranslate(e.centerX, e.centerY);
            canvas.drawBitmap(e.bitmap, m, paint);
        }
        int index = getCurrentIndex();
        if (index < 0) {
            return;
        }
        float[] c = dragImageEntities.get(index).corners();
        // Joins each corner to the next, wrapping from left-bottom back to left-top.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
        }
        // Each control image is centered on its corner: the flip control at left-top, the
        // top-right control at right-top and the bottom-right control at right-bottom.
        drawControl(canvas, needTopLeft ? topLeftImage : null, c[0], c[1]);
        drawControl(canvas, needTopRight ? topRightImage : null, c[2], c[3]);
        drawControl(canvas, bottomRightImage, c[4], c[5]);
    }

    private void drawControl(Canvas canvas, Bitmap image, float x, float y) {
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, x - image.getWidth() / 2f, y - image.getHeight() / 2f, paint);
        }
    }

    /**
     * Unlike the tap and delete paths, this does not notify the selection listeners.
     */
    public void setSelectedMode(boolean selectedMode) {
        isSelectedMode = selectedMode;
        invalidate();
    }

    public boolean isSelectedMode() {
        return isSelectedMode;
    }

    /** A status of 0 or more keeps the selected image selected; a negative one clears it. */
    public void setDragStatus(int status) {
        dragStatus = status;
        // The status is also kept for onSaveInstance; an empty list never counts as selected.
        isSelectedMode = status >= 0 && !dragImageEntities.isEmpty();
        invalidate();
    }

    /**
     * Control images take effect at the next redraw, because these setters do not invalidate.
     */
    public void setTopLeftImage(Bitmap bitmap) {
        topLeftImage = bitmap;
    }

    public void setTopRightImage(Bitmap bitmap) {
        topRightImage = bitmap;
    }

    public void setBottomRightImage(Bitmap bitmap) {
        bottomRightImage = bitmap;
    }

    public void setNeedHorizontalFlipControlImage(boolean need) {
        needTopLeft = need;
        invalidate();
    }

    public void setNeedTopRightControlImage(boolean need) {
        needTopRight = need;
        invalidate();
    }

    /**
     * The setters for each listener kind are overloads, and both kinds may be set at once.
     */
    public void setOnTopRightImageTouchListener(TopRightImageTouchListener listener) {
        topRightListener = listener;
    }

    public void setOnTopLeftImageTouchListener(TopLeftImageTouchListener listener) {
        topLeftListener = listener;
    }

    public void setOnTopRightImageTouchListener(OnTopRightImageTouchListener listener) {
        onTopRightListener = listener;
    }

    public void setOnTopLeftImageTouchListener(OnTopLeftImageTouchListener listener) {
        onTopLeftListener = listener;
    }

    public void setOnDragViewTouchListener(DragViewTouchListener listener) {
        dragViewTouchListener = listener;
    }

    public void setOnDragViewTouchListener(OnDragViewTouchListener listener) {
        onDragViewTouchListener = listener;
    }

    public void onSaveInstance(Bundle outState) {
        // Only the status and the selection flag are saved; images and positions are not, and
        // nothing here restores them.
        outState.putInt("key_drag_status", dragStatus);
        outState.putBoolean("key_drag_selected_mode", isSelectedMode);
    }

    public void release() {
        // References are dropped without recycling the bitmaps; control images and listeners stay.
        dragImageEntities.clear();
        picture = null;
        Debug.logDebug(TAG, "release");
    }
}
