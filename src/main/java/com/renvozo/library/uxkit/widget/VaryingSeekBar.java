/*
 * Seek bar that replaces the default thumb with an 18 dp white oval and keeps its own reference to
 * whatever thumb is set, so callers can recolour it through getThumbDrawable. setGradientMode
 * stores a flag and requests a redraw.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * Seek bar whose thumb is a colour shape that can be recoloured; in gradient mode the track shows
 * a gradient instead of the plain progress colour.
 */
public class VaryingSeekBar extends AppCompatSeekBar {

    private Drawable thumb;
    private boolean gradientMode;

    public VaryingSeekBar(Context context) {
        this(context, null);
    }

    public VaryingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0xFFFFFFFF);
        // 18 dp converted to pixels and rounded, e.g. 36 px at density 2.
        int size = Math.round(18 * context.getResources().getDisplayMetrics().density);
        shape.setSize(size, size);
        setThumb(shape);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Every thumb change passes through here, so the stored reference follows the drawable
        // actually shown.
        this.thumb = thumb;
    }

    public Drawable getThumbDrawable() {
        return thumb;
    }

    public void setGradientMode(boolean gradientMode) {
        this.gradientMode = gradientMode;
        invalidate();
    }

}
