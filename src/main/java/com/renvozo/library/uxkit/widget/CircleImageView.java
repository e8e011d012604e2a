/*
 * Each draw rebuilds a circular clip path centered in the view and lets the image draw inside it;
 * a positive radius from setForFeedback replaces the inscribed one.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image clipped to a circle; for feedback avatars the circle has a fixed radius.
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Reused on every draw, so no path is allocated per frame.
     */
    private final Path clip = new Path();
    private int fixedRadius;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clips to a circle of the given radius in pixels instead of the view's inscribed circle.
     */
    public void setForFeedback(int radius) {
        fixedRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. a 200 x 120 view draws a circle of radius 60; a fixed radius of 0 or less falls
        // back to this inscribed radius.
        float radius = fixedRadius > 0 ? fixedRadius : Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to the image drawn by super.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
