/*
 * Draws a half-transparent black rounded rectangle over the drawable's bounds, with the corner
 * radius converted from 20dp to pixels once at construction. Alpha and color-filter calls are
 * ignored, and the drawable always reports itself as translucent.
 */
package com.renvozo.business.ads.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

public class SkipButtonDrawable extends Drawable {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Alpha 127 out of 255 gives about half opacity over pure black.
     */
    private static final int BACKGROUND_COLOR = Color.argb(Math.round(127f), 0 /* r*/, 0 /*g*/, 0 /*b*/);

    private final float cornerRadius;

    public SkipButtonDrawable(Context context) {
        float borderRadius = 20f;
        cornerRadius = ScreenUtils.dpToPx(context, borderRadius);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (DEBUG) {
            LogUtils.i("MtbSkipButtonDrawable", "draw");
        }
        // A new Paint is made on every draw; the fill fills the whole bounds rectangle with
        // corners rounded by the stored radius.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(BACKGROUND_COLOR);
        canvas.drawRoundRect(new RectF(getBounds()), cornerRadius, cornerRadius, paint);
    }

    /**
     * Ignored, so the fixed alpha in BACKGROUND_COLOR always applies.
     */
    @Override
    public void setAlpha(int alpha) {
        // nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
    }
}
