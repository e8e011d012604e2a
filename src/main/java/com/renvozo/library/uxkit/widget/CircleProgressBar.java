/*
 * Each draw rebuilds the arc bounds from the padding and the stroke, then sweeps 3.6 degrees per
 * progress step. The setters clamp or store a value and invalidate, so the next draw uses it.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress (0-100) drawn clockwise from the top, either as a filled sector
 * ({@link #PATH_FILL}) or as a ring ({@link #PATH_STROKE}).
 */
public class CircleProgressBar extends View {

    public static final int PATH_FILL = 1;
    public static final int PATH_STROKE = 2;

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int pathType = PATH_FILL;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default color, replaced by setSurroundingPathColor; the stroke is 3 dp converted to
        // pixels.
        paint.setColor(0xFFFD4965);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Values are clamped, e.g. -5 gives 0 and 150 gives 100.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setSurroundingPathColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setSurroundingPathType(int type) {
        // Any value other than PATH_STROKE is drawn as a filled sector.
        pathType = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width is inset so that a ring is not cut off at the padded edges.
        float inset = pathType == PATH_STROKE ? paint.getStrokeWidth() / 2 : 0;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setStyle(pathType == PATH_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        // Starting at -90 degrees puts the start at the top, and progress 25 sweeps 90 degrees.
        // The center is included only for the filled sector.
        canvas.drawArc(oval, -90, 360f * progress / MAX, pathType != PATH_STROKE, paint);
    }
}
