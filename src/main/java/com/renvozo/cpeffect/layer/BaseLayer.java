/*
 * Base for layers drawn inside a CompoundEffectPreview. setBitmap fits the picture into the
 * preview's padded area and records where it sits. drawLayer paints the picture, or a rendered
 * result over the same area, and then the subclass's overlay, while dispatch routes touches to the
 * overridable handlers. The base draw and touch methods draw nothing and consume no touch. The
 * pause and show-original flags are read on every draw.
 */
package com.renvozo.cpeffect.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.renvozo.cpeffect.effect.BitmapUtil;
import com.renvozo.cpeffect.widget.CompoundEffectPreview;
import com.renvozo.library.uxkit.util.codingUtil.TouchEventHelper.TouchState;

/**
 * A picture shown in a CompoundEffectPreview, fitted inside its minimal paddings, with whatever the
 * subclass draws over it (draw) and does with the touches (onDown and the others).
 */
public class BaseLayer {

    protected final CompoundEffectPreview preview;
    protected final float density;
    /**
     * The fitted picture that is actually drawn; release recycles it.
     */
    protected Bitmap bitmap;
    /**
     * The fitted picture together with its offset, as made by createLayerBitmap.
     */
    protected LayerBitmap layerBitmap;
    /** Where the bitmap is drawn in the preview. */
    protected LayerBitmap drawOffset;
    /** The preview width when the bitmap was set. */
    protected int viewWidth;
    /** Draw the overlays even while no finger is down. */
    protected boolean forceShow;
    protected boolean touchInProgress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap resultBitmap;
    private boolean renderPaused;
    private boolean showOriginal;
    private float genScaleFactor = 1f;
    private float defocusSize;

    public BaseLayer(CompoundEffectPreview preview) {
        this.preview = preview;
        // Density converts dp to pixels for the minimum inner radius.
        this.density = preview.getResources().getDisplayMetrics().density;
    }

    public CompoundEffectPreview getPreview() {
        return preview;
    }

    /** The layer bitmap made from a new picture; by default the picture fitted into the preview. */
    protected LayerBitmap createLayerBitmap(Bitmap bitmap) {
        return buildDefaultLayerBitmap(bitmap);
    }

    /** The picture scaled to fit inside the preview's minimal paddings, centred. */
    protected LayerBitmap buildDefaultLayerBitmap(Bitmap source) {
        // The box inside the minimal paddings; a 1080x1920 preview with paddings 40 and 100 leaves
        // 1000x1720.
        int width = (int) (preview.getWidth() - 2 * preview.getMinimalHorizontalPadding());
        int height = (int) (preview.getHeight() - 2 * preview.getMinimalVerticalPadding());
        // Before layout the preview width is 0 and the box is negative, so the source is used
        // unscaled; release then recycles that same source bitmap.
        Bitmap fitted = width > 0 && height > 0 ? BitmapUtil.scaleBitmap(source, width, height, false) : source;
        // The offset centres the fitted picture, so a 1000 px wide picture in a 1080 px preview
        // sits at x = 40.
        return new LayerBitmap(fitted, (preview.getWidth() - fitted.getWidth()) / 2f,
                (preview.getHeight() - fitted.getHeight()) / 2f);
    }

    public void setBitmap(Bitmap source) {
        // Null or recycled pictures are ignored, which leaves the previous picture in place.
        if (source == null || source.isRecycled()) {
            return;
        }
        layerBitmap = createLayerBitmap(source);
        // drawOffset starts as the layer bitmap itself; subclasses may point it elsewhere.
        drawOffset = layerBitmap;
        bitmap = layerBitmap.getBitmap();
        viewWidth = preview.getWidth();
    }

    /** A new picture for the layer to show. */
    public void setSourceBitmap(Bitmap source) {
        setBitmap(source);
        // postInvalidate, so this may be called from any thread.
        preview.postInvalidate();
    }

    /** The rendered result, shown over the area of the picture in its place. */
    public void setResultBitmap(Bitmap result) {
        // Stored as given; if it is later recycled, drawLayer falls back to the picture.
        resultBitmap = result;
        preview.postInvalidate();
    }

    /** Draws over the picture; true when something was drawn. */
    public boolean draw(Canvas canvas) {
        return false;
    }

    public boolean onDown(MotionEvent event, TouchState touchState) {
        return false;
    }

    public boolean onMove(MotionEvent event, TouchState touchState) {
        return false;
    }

    public boolean onUp(MotionEvent event, TouchState touchState) {
        return false;
    }

    public boolean onPointerDown(MotionEvent event, TouchState touchState) {
        return false;
    }

    public boolean onPointerUp(MotionEvent event, TouchState touchState) {
        return false;
    }

    /**
     * Draws the result (or the picture while there is none, or while the original is asked for)
     * and then, unless the original is asked for, what the layer draws over it.
     */
    public void drawLayer(Canvas canvas) {
        if (renderPaused || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The result is used only when it is present and not recycled, and the original is not
        // asked for.
        boolean result = !showOriginal && resultBitmap != null && !resultBitmap.isRecycled();
        // The area has the picture's own size at the offset, so the result is stretched to it
        // whatever its own size.
        RectF area = new RectF(drawOffset.getX(), drawOffset.getY(),
                drawOffset.getX() + bitmap.getWidth(), drawOffset.getY() + bitmap.getHeight());
        canvas.drawBitmap(result ? resultBitmap : bitmap, null, area, paint);
        if (!showOriginal) {
            draw(canvas);
        }
    }

    /** Hands a touch to onDown and the others as its action says. */
    public boolean dispatch(MotionEvent event, TouchState touchState) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event, touchState);
            case MotionEvent.ACTION_MOVE:
                return onMove(event, touchState);
            case MotionEvent.ACTION_POINTER_DOWN:
                return onPointerDown(event, touchState);
            case MotionEvent.ACTION_POINTER_UP:
                return onPointerUp(event, touchState);
            case MotionEvent.ACTION_UP:
            // Cancel is handed to onUp, so a subclass ends its gesture either way.
            case MotionEvent.ACTION_CANCEL:
                return onUp(event, touchState);
            default:
                return false;
        }
    }

    /** While paused the layer is not drawn, for example while its picture is being rebuilt. */
    public void setRenderPaused(boolean paused) {
        renderPaused = paused;
    }

    /** Shows the picture itself, without the result or what the layer draws over it. */
    public void setShowOriginal(boolean show) {
        showOriginal = show;
    }

    /** The largest radius a shape on the picture can have: half its longer side. */
    public float getMaxRadius() {
        // An 800x600 picture gives 400, and 0 is returned when there is no picture.
        return bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2f;
    }

    /** The part of the largest radius the size controls may reach. */
    public float getMaxScale() {
        return 1f;
    }

    /** The smallest inner radius: 10 dp. */
    public float getMinInnerRadius() {
        return 10 * density;
    }

    /** How much larger the picture made for the result is than the one shown. */
    public void setGenScaleFactor(float factor) {
        genScaleFactor = factor;
    }

    public float getGenScaleFactor() {
        return genScaleFactor;
    }

    /** The defocus size chosen, from 0 to 1. */
    public void updateDefocusSize(float size) {
        defocusSize = size;
    }

    public float getDefocusSize() {
        return defocusSize;
    }

    public void release() {
        // Only the picture is recycled; the result bitmap is left to whoever set it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        layerBitmap = null;
        drawOffset = null;
    }
}
