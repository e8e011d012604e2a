/*
 * Draws a TextPatch's display text as one line with the patch's own paint: the whole canvas is the
 * drawing area, the text size is fitted to it, and the line is placed by the patch's horizontal
 * and vertical alignment.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

/**
 * 把文字贴片的文字画进贴片大小的画布:字号取能放进画布的最大值,再按对齐方式摆放。
 */
public class TextPatchDrawable extends PatchDrawable<TextPatch> {

    public TextPatchDrawable(@NonNull TextPatch patch) {
        super(patch);
    }

    @Override
    public Rect computeBounds(int canvasWidth, int canvasHeight) {
        viewBounds.set(0, 0, canvasWidth, canvasHeight);
        return viewBounds;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        String text = patch.getDisplayText();
        // Empty display text draws nothing.
        if (text.isEmpty()) {
            return;
        }
        Rect bounds = computeBounds(canvas.getWidth(), canvas.getHeight());
        // This is the patch's own Paint, so the text size set below stays on it after drawing.
        Paint paint = patch.getPaint();
        // Starts at the full height and shrinks in proportion when the line is too wide: bounds
        // 300x100 and text measuring 600 at size 100 give size 100 * 300 / 600 = 50.
        paint.setTextSize(bounds.height());
        float width = paint.measureText(text);
        if (width > bounds.width() && width > 0) {
            paint.setTextSize(bounds.height() * bounds.width() / width);
            // Measured again at the new size so the alignment below uses the real width.
            width = paint.measureText(text);
        }
        float x;
        switch (patch.getHorizontalAlign()) {
            case CENTER:
                x = bounds.left + (bounds.width() - width) / 2;
                break;
            case RIGHT:
                x = bounds.right - width;
                break;
            default:
                x = bounds.left;
                break;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the positive line height.
        float textHeight = metrics.descent - metrics.ascent;
        float top;
        switch (patch.getVerticalAlign()) {
            case CENTER:
                top = bounds.top + (bounds.height() - textHeight) / 2;
                break;
            case BOTTOM:
                top = bounds.bottom - textHeight;
                break;
            default:
                top = bounds.top;
                break;
        }
        // drawText takes the baseline, so subtracting the negative ascent from top puts the top of
        // the line at top.
        canvas.drawText(text, x, top - metrics.ascent, paint);
    }
}
