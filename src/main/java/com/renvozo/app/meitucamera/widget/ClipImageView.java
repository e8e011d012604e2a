/*
 * An image view that paints everything except one rectangle: onDraw cuts clipRect out of the
 * canvas before the normal image draw. setClipRect keeps the given Rect object and requests a
 * redraw.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClipImageView extends ImageView {
    private Rect clipRect = new Rect();

    public ClipImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The default empty rectangle cuts nothing, so the whole image shows.
        canvas.clipRect(clipRect, Region.Op.DIFFERENCE);

        super.onDraw(canvas);
    }

    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
        invalidate();
    }
}
