/*
 * Renders a single text glyph as a Drawable, typically an icon-font character whose typeface is
 * set through setTypeface. The text size is reset to the bounds' height on every draw, so the
 * glyph scales with whatever bounds it gets. Colour comes from a ColorStateList: each state change
 * picks the matching colour into the paint and reports whether a redraw is needed.
 */
package com.renvozo.library.uxkit.widget.icon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Draws one icon-font glyph centred in its bounds, sized to the bounds' height and coloured by a
 * state list.
 */
public class IconDrawable extends Drawable {

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private ColorStateList color = ColorStateList.valueOf(0xFF000000);
    /**
     * -1 means no intrinsic size, by Drawable convention, until setSize is called.
     */
    private int width = -1;
    private int height = -1;

    public IconDrawable(Context context) {
        this(context, null);
    }

    public IconDrawable(Context context, String text) {
        this.context = context;
        this.text = text;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color.getDefaultColor());
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    /**
     * The typeface is applied before the text, so the redraw requested for the text already uses
     * it.
     */
    public void setText(String text, Typeface typeface) {
        setTypeface(typeface);
        setText(text);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setColor(ColorStateList color) {
        this.color = color;
        // Reapplies the current state, so the new list's colour takes effect at once rather than
        // on the next state change.
        onStateChange(getState());
        invalidateSelf();
    }

    public void setColorRes(int colorRes) {
        setColor(ContextCompat.getColorStateList(context, colorRes));
    }

    /**
     * Intrinsic size used by compound drawables; the bounds are set to it.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Bounds match the intrinsic size, so the glyph has an area to draw in even when the host
        // never sets bounds.
        setBounds(0, 0, width, height);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public boolean isStateful() {
        return color.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // States the list does not cover fall back to its default colour; returning true only on a
        // real change tells the framework to redraw.
        int newColor = color.getColorForState(state, color.getDefaultColor());
        if (newColor != paint.getColor()) {
            paint.setColor(newColor);
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (text == null) {
            return;
        }
        Rect b = getBounds();
        // Glyph height follows the bounds, e.g. 48 px bounds give 48 px text.
        paint.setTextSize(b.height());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the glyph vertically: ascent is negative, so subtracting the mean of ascent and
        // descent moves the baseline below the centre.
        float baseline = b.exactCenterY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, b.exactCenterX(), baseline, paint);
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
        // Translucent because the glyph covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
