/*
 * Extends the support CardView to clip its content to a rounded rectangle on versions before
 * Lollipop. onLayout rebuilds the clip path whenever the bounds change, inset by half the padding
 * the card reserves for elevation and corners, and onDraw applies it before drawing.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;

public class CardView extends android.support.v7.widget.CardView {

    private RectF clipBounds;
    /**
     * The path used to clip the drawable corners on versions that don't have native support.
     */
    private final Path clipPath = new Path();

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        clipBounds = new RectF();
        // Drawing goes through a software layer on these versions so the path clip in onDraw takes
        // effect.
        if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        clipBounds = new RectF();
        if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private float getHorizontalPaddingAmount() {
        // Maximum elevation plus (1 − cos 45°) of the radius; for example, elevation 4 and radius
        // 10 give 4 + 0.293 × 10 ≈ 6.93.
        return (float) (getMaxCardElevation() + (1 - Math.cos(Math.PI / 4)) * getRadius());
    }

    private float getVerticalPaddingAmount() {
        // Like the horizontal value but with 1.5 times the elevation; elevation 4 and radius 10
        // give 6 + 2.93 ≈ 8.93.
        return (float) (1.5 * getMaxCardElevation() + (1 - Math.cos(Math.PI / 4)) * getRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
            if (changed) {
                // Half of each padding is inset on each side; with the sample values the clip
                // starts about 3.46 px in and 4.46 px down.
                final float offsetX = getHorizontalPaddingAmount() / 2f;
                final float offsetY = getVerticalPaddingAmount() / 2f;
                clipBounds.set(offsetX, offsetY, getWidth() - offsetX, getHeight() - offsetY);

                clipPath.reset();
                // Corner radii are three times the card radius.
                clipPath.addRoundRect(clipBounds, getRadius() * 3f, getRadius() * 3f,
                        Path.Direction.CW);
            }
        }
    }
}
