/*
 * Strokes rectangle outlines with one anti-aliased paint: draw outlines the Drawable's own bounds,
 * while drawFrame draws any chosen subset of a given rectangle's four sides. Alpha and colour
 * filter are applied to that shared paint.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * 选中贴片时沿边界画的白色描边,提示边界可以拖动。
 */
public class SelectionBorderDrawable extends Drawable implements PatchRenderer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectionBorderDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        // Strokes are centred on the line, so half of the 4-pixel width falls outside the
        // rectangle.
        paint.setStrokeWidth(4f);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Outlines all four sides of the Drawable's bounds, unlike drawFrame, which takes its
        // rectangle and sides from the caller.
        canvas.drawRect(getBounds(), paint);
    }

    /**
     * 只画标志为 false 的边。
     */
    @Override
    public void drawFrame(@NonNull Canvas canvas, @NonNull Rect b, boolean noLeftLine, boolean noTopLine,
            boolean noRightLine, boolean noBottomLine) {
        // Each side is its own line: with noLeftLine and noTopLine true, only the right and bottom
        // sides are drawn.
        if (!noLeftLine) {
            canvas.drawLine(b.left, b.top, b.left, b.bottom, paint);
        }
        if (!noTopLine) {
            canvas.drawLine(b.left, b.top, b.right, b.top, paint);
        }
        if (!noRightLine) {
            canvas.drawLine(b.right, b.top, b.right, b.bottom, paint);
        }
        if (!noBottomLine) {
            canvas.drawLine(b.left, b.bottom, b.right, b.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever alpha has been set.
        return PixelFormat.TRANSLUCENT;
    }
}
