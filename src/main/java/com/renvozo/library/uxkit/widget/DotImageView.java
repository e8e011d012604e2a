/*
 * An ImageView that paints a filled circle in its top-left corner beneath the image, with its
 * color and radius taken from layout attributes.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvozo.resources.R;

public class DotImageView extends ImageView {
    private Paint dotPaint;
    private int dotRadius;

    public DotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DotImageView);
        // Falls back to opaque 0xFF578FFF and 18 px when the attributes are absent.
        int circleColor = a.getColor(R.styleable.DotImageView_dotImageViewColor, 0xFF578FFF);
        dotRadius = a.getDimensionPixelOffset(R.styleable.DotImageView_dotImageViewRadius, 18);
        a.recycle();

        // Set up the paint for the dot
        dotPaint.setColor(circleColor);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle touches the left and top edges because its center sits one radius in; it is
        // drawn before super, so the image covers it.
        canvas.drawCircle(dotRadius, dotRadius, dotRadius, dotPaint);
        super.onDraw(canvas);
    }
}
