/*
 * Base class for drawables that render one VisualPatch. It holds scratch rectangles and paints
 * that subclasses share across computeBounds, draw and drawInWorld. obtainBitmap renders the
 * subclass's draw into a bitmap of the patch's intrinsic size. That bitmap is either a reused
 * cache or, for buffer rendering, a newly allocated one. The default drawInWorld stretches it over
 * the patch's mapped rectangle, and recycleBitmaps releases both bitmaps.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.uxkit.util.codingUtil.BufferCanvas;

public abstract class PatchDrawable<T extends VisualPatch> extends Drawable {

    protected final T patch;
    /**
     * computeBounds returns these shared fields directly, so a returned rectangle changes on the
     * next computeBounds, draw or drawInWorld call.
     */
    protected Rect scaledBounds = new Rect();
    protected Rect targetBounds = new Rect();
    protected Rect viewBounds = new Rect();
    protected Rect contentBounds = new Rect();
    protected Rect fitBounds = new Rect();
    protected Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Paint backgroundPaint = new Paint();

    /**
     * The cache is reused across non-buffer calls as long as the intrinsic size stays the same.
     * bufferBitmap is replaced on each buffer call.
     */
    private Bitmap cachedBitmap = null;

    private Bitmap bufferBitmap = null;

    public PatchDrawable(@NonNull T patch) {
        this.patch = patch;
        // Dynamic weather icons are tinted through bitmapPaint with SRC_ATOP, which keeps the
        // image's alpha and replaces its color with the weather icon color.
        if (this.patch instanceof ImagePatch) {
            ImagePatch illustratedPatch = (ImagePatch)this.patch;
            if (illustratedPatch.getImageType() == ImagePatch.ImageType.DYNAMIC_WEATHER_ICON) {
                setColorFilter(new PorterDuffColorFilter(illustratedPatch.getWeatherIconColor(), PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    public abstract Rect computeBounds(int canvasWidth, int canvasHeight);

    public Bitmap obtainBitmap() {
        return obtainBitmap(false);
    }

    public Bitmap obtainBitmap(boolean isForBuffer) {
        if (isForBuffer) {
            try {
                bufferBitmap = Bitmap.createBitmap(patch.getIntrinsicWidth(), patch.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                try {
                    bufferBitmap = Bitmap.createBitmap(patch.getIntrinsicWidth(), patch.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
                } catch (Throwable ee) {
                    Debug.logThrowable("PatchDrawable", ee);
                }
            } catch (Throwable e) {
                Debug.logThrowable("PatchDrawable", e);
            }

            if (BitmapHelper.isValid(bufferBitmap)) {
                BufferCanvas bufferCanvas = new BufferCanvas(bufferBitmap);
                // PaintFlagsDrawFilter(0, flags) turns on antialiasing and bitmap filtering for
                // every paint used on this canvas.
                bufferCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                draw(bufferCanvas);
            }
            return bufferBitmap;
        } else {
            if (cachedBitmap != null && (!cachedBitmap.isRecycled())) {
                // The reused cache is cleared first, so the new draw does not land on top of the
                // previous render.
                cachedBitmap.eraseColor(Color.TRANSPARENT);
            }

            // The cache is reallocated only when it is absent or the patch's intrinsic size has
            // changed. For example, going from 400x200 to 400x300 recycles the old bitmap and
            // creates a new one.
            if (cachedBitmap == null ||
                    cachedBitmap.getWidth() != patch.getIntrinsicWidth() ||
                    cachedBitmap.getHeight() != patch.getIntrinsicHeight()) {
                if (cachedBitmap != null) {
                    cachedBitmap.recycle();
                }

                try {
                    cachedBitmap = Bitmap.createBitmap(patch.getIntrinsicWidth(), patch.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    try {
                        cachedBitmap = Bitmap.createBitmap(patch.getIntrinsicWidth(), patch.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
                    } catch (Throwable ee) {
                        Debug.logThrowable("PatchDrawable", ee);
                    }
                } catch (Throwable e) {
                    Debug.logThrowable("PatchDrawable", e);
                }
            }

            if (BitmapHelper.isValid(cachedBitmap)) {
                BufferCanvas bufferCanvas = new BufferCanvas(cachedBitmap);
                bufferCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                draw(bufferCanvas);
            }
            return cachedBitmap;
        }
    }

    public void drawInWorld(@NonNull Canvas canvas, Rect visibleBounds, float scale) {
        // Buffer canvases render into bufferBitmap, so drawing for a buffer leaves cachedBitmap
        // untouched.
        boolean isForBuffer = canvas instanceof BufferCanvas && ((BufferCanvas) canvas).isForBuffer();
        Bitmap bitmap = obtainBitmap(isForBuffer);
        if (BitmapUtil.isBitmapValid(bitmap)) {
            // visibleBounds and scale place the patch in the target world, and the whole bitmap is
            // stretched into the resulting viewBounds.
            patch.mapBoundInOtherWorld(visibleBounds, scale, viewBounds);
            canvas.drawBitmap(bitmap, null, viewBounds, bitmapPaint);
        }
    }

    @Override
    public abstract void draw(@NonNull Canvas canvas);

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Only bitmapPaint receives the filter; backgroundPaint and any subclass paints are
        // unaffected.
        bitmapPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return patch.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return patch.getIntrinsicHeight();
    }


    public void recycleBitmaps() {
        BitmapUtil.recycleBitmap(cachedBitmap);
        BitmapUtil.recycleBitmap(bufferBitmap);
        cachedBitmap = null;
        bufferBitmap = null;
    }
}
