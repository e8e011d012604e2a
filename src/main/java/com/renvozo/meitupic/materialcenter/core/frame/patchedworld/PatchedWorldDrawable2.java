/*
 * Draws selection and invaded-state borders for the patches of a PatchedWorld onto a canvas. The
 * root patch is first fitted into the target area according to the world's extend mode, which
 * gives a scale and a bound that each patch's own rectangle is mapped into. Each selected patch
 * then gets at most one selection border, either an adjustable-sides frame or an outline. Its
 * invaded border follows, so the invaded border lands on top.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 绘制 PatchedWorld 中各 patch 的选中边框、轮廓与被侵占边框。
 */
public class PatchedWorldDrawable2
    extends Drawable {

    protected PatchedWorld world;
    /**
     * Shared fallback frame renderer for alterable patches that have none of their own; if it is
     * set to null, such patches get no frame.
     */
    public PatchRenderer sidesIndicatorDrawable;

    private static final String TAG = PatchedWorldDrawable2.class.getSimpleName();

    public PatchedWorldDrawable2(@NonNull final PatchedWorld world) {
        this.world = world;
        this.sidesIndicatorDrawable = new SelectionBorderDrawable();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Passes the full canvas size, so the borders are laid out over the whole canvas from its
        // origin.
        draw(canvas, canvas.getWidth(), canvas.getHeight());
    }

    /** Draws the borders in a width x height area at the canvas origin (a view's own size). */
    public void draw(@NonNull Canvas canvas, int width, int height) {
        final VisualPatch rootPatch = world.getRootPatch();
        // Modes 0 and 1 centre the root patch in the area, and mode 3 fits its intrinsic width to
        // the given width using the world's bottom patch; any other mode keeps scale 1 with
        // realBound left as the empty rect at 0,0.
        float scale;
        Rect realBound = new Rect();
        switch (world.getWorldExtendMode()) {
            case 0:
            case 1:
                scale = rootPatch.centeredMatchInTargetWorld(
                    width, height, realBound
                );
                break;

            case 3:
                scale = PatchedWorld.calculateAndScaleRectToMatchWidthInRect(
                    rootPatch.getIntrinsicWidth(), width,
                    world.getWorldBottomPatch(), realBound
                );
                break;

            default:
                scale = 1;
        }

        // Iteration holds the lock of the layered patch list itself, so code that changes the list
        // from another thread must lock the same object.
        synchronized (world.getLayeredPatches()) {
            // 一个 patch 可能有多个边框，现在会有两个边框，一个描绘 patch 边框，一个是描绘被侵占的边框
            for (VisualPatch patch : world.getLayeredPatches()) {
                if (patch != null) {
                    Rect destBound = patch.resolveBoundInOtherWorld(realBound, scale);

                    // A patch being dragged shows no selection border, but its invaded border
                    // below is still drawn.
                    if (patch.isSelected() && !patch.isDragging()) {
                        if (patch.isBoundaryAlterable()) {
                            // The patch's own indicator takes precedence over the shared default.
                            PatchRenderer drawable = patch.getAlterableSidesIndicatorDrawable() != null
                                                         ? patch.getAlterableSidesIndicatorDrawable()
                                                         : sidesIndicatorDrawable;

                            // 绘制调整边框
                            if (drawable != null) {
                                drawable.drawFrame(
                                    canvas, destBound,
                                    patch.neighborDistribution[0], patch.neighborDistribution[1],
                                    patch.neighborDistribution[2], patch.neighborDistribution[3]
                                    // ^- 通过四个参数分别说明了该边边上是否有相邻的边框
                                );
                            }
                        } else {
                            // 边界不可调整时，把整个 patch 框起来
                            BorderDrawable outlineDrawable = patch.getPatchOutlineDrawable();
                            if (outlineDrawable != null && patch.willDrawOutlineWhenSelected()) {
                                outlineDrawable.drawBorder(canvas, destBound);
                            }
                        }
                    }

                    // Drawn for every patch, selected or not, whenever its invaded drawable exists
                    // and is visible.
                    BorderDrawable invDraw = patch.getPatchInvadedDrawable();
                    if (invDraw != null && invDraw.isVisible()) {
                        invDraw.drawBorder(canvas, destBound);
                    }
                }
            }
        }
    }


    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) { }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) { }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
