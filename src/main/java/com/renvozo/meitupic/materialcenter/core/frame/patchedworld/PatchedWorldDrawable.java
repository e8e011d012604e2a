/*
 * Composes an entire patched world. The root patch is drawn first as the base, then each layered
 * patch in list order on top of it. All of them share one visible region and scale, derived from
 * the root patch and the target size. renderToBitmap draws into a new bitmap through an
 * antialiased BufferCanvas, while draw renders onto a caller's canvas. Passing animateRootPatch as
 * false leaves out layers that representWithViewWhenVisualize.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.util.codingUtil.BufferCanvas;

public class PatchedWorldDrawable extends Drawable {

    protected PatchedWorld world;

    public PatchedWorldDrawable(@NonNull PatchedWorld world){
        this.world = world;
    }

    public Bitmap renderToBitmap(float scale) {
        Bitmap resultBitmap = null;
        // The output size is the root patch size times scale, truncated: a 1000x800 root at 0.5
        // gives a 500x400 bitmap.
        int width = (int)(world.getRootPatch().getIntrinsicWidth() * scale);
        int height = (int)(world.getRootPatch().getIntrinsicHeight() * scale);
        try {
            // If allocation fails the method returns null, so callers must check the result.
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if(BitmapUtil.isBitmapValid(resultBitmap)) {
            BufferCanvas bufferCanvas = new BufferCanvas(resultBitmap);
            bufferCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // true keeps every layer, including those also shown by views.
            drawWorld(bufferCanvas, true);
        }

        return resultBitmap;
    }

    public Bitmap renderToBitmap(int width, int height) {
        Bitmap resultBitmap = null;
        try {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if(BitmapUtil.isBitmapValid(resultBitmap)) {
            BufferCanvas bufferCanvas = new BufferCanvas(resultBitmap);
            bufferCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawWorld(bufferCanvas, true);
        }

        return resultBitmap;
    }

    public void drawWorld(@NonNull Canvas canvas, boolean animateRootPatch) {
        drawWorld(canvas, animateRootPatch, canvas.getWidth(), canvas.getHeight());
    }

    /** Draws the world in a width x height area at the canvas origin (a view's own size). */
    public void drawWorld(@NonNull Canvas canvas, boolean animateRootPatch, int width, int height) {
        if(!animateRootPatch) {
            shouldSkipRootDraw(canvas);
        }

        // 绘制根背景
        VisualPatch rootPatch = world.getRootPatch();
        float worldScale = 1.0f;
        Rect canvasVisibleRegion = new Rect();
        int worldExtendMode = world.getWorldExtendMode();
        // Modes 0 and 1 center the root patch in width x height. Mode 3 scales the root's width to
        // width, with the bottom patch taken into account. Any other mode leaves scale 1 and an
        // empty visible region.
        if(worldExtendMode == 0 || worldExtendMode == 1) {
            worldScale = rootPatch.centeredMatchInTargetWorld(width, height, canvasVisibleRegion);
        } else if(worldExtendMode == 3) {
            worldScale = PatchedWorld.calculateAndScaleRectToMatchWidthInRect(
                    rootPatch.getIntrinsicWidth(), width, world.getWorldBottomPatch(), canvasVisibleRegion);
        }

        // The root is drawn before the clip is set, so it is never clipped by it.
        rootPatch.drawAsPatch(canvas, canvasVisibleRegion, worldScale);

        int saveCount = canvas.save();
        // Layers are clipped to the root's visible region unless the world allows patches to
        // extend past it. restoreToCount below removes this clip.
        if(!world.allowPatchMoveOutsideRootPatchBound()) {
            canvas.clipRect(canvasVisibleRegion);
        }

        // The layered list stays locked for the whole pass, so any change made elsewhere under the
        // same lock waits until drawing ends.
        synchronized (world.getLayeredPatches()) {
            for (VisualPatch patch : world.getLayeredPatches()) {
                if(patch != null) {
                    // 我们不绘制与 view 上表示重复的图层
                    if((animateRootPatch || !patch.representWithViewWhenVisualize())) {
                        patch.drawAsPatch(canvas, canvasVisibleRegion, worldScale);
                    }
                }
            }
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * @return 这个底图不由我们绘制，交给View来实现
     */
    public boolean shouldSkipRootDraw(@NonNull  Canvas drawingWorld) {
        return false;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        drawWorld(canvas, true);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final int getIntrinsicWidth() {
        // -1 is the Drawable convention for having no intrinsic size.
        return world != null ? world.getWorldWidth() : -1;
    }

    @Override
    public final int getIntrinsicHeight() {
        return world != null ? world.getWorldHeight() : -1;
    }

}
