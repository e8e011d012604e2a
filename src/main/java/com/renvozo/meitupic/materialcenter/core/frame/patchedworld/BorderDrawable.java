/*
 * Strokes a red rectangle with a 3dp stroke just inside the given content bounds. drawBorder
 * recomputes the rectangle and draws it in one step. draw reuses whatever rectangle updateBounds
 * stored last, so draw called before any updateBounds strokes an empty rectangle. The paint is
 * built once in the constructor and is shared by both drawing paths.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.renvozo.common.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;

public class BorderDrawable extends Drawable {

    private static final String TAG = BorderDrawable.class.getSimpleName();

    private static final float strokeWidth = DensityUtils.dip2px(3.0f);
    private static final int strokeColor = ContextCompat.getColor(BaseApplication.getApplication(), R.color.primary_red);

    private Paint paint;
    private Rect bounds = new Rect();

    public BorderDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
    }

    public void drawBorder(@NonNull Canvas canvas, @NonNull Rect contentBounds) {
        updateBounds(contentBounds);
        canvas.drawRect(bounds, paint);
    }

    public void updateBounds(@NonNull Rect contentBounds) {
        // A stroke is centered on the rectangle's edge, so insetting by half its width keeps the
        // whole stroke inside contentBounds. For example, a 9px stroke truncates to an inset of 4
        // on each side.
        int strokeOutset = (int)(paint.getStrokeWidth() / 2.0f);
        bounds.set(contentBounds);
        bounds.inset(strokeOutset, strokeOutset);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
