/*
 * Draws a half-transparent black rectangle over its whole area, dimming the thumbnail strip it is
 * laid over. The size it fills is taken from onSizeChanged.
 */
package com.renvozo.app.video.cover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

class MaskView2 extends View {

    private int width;
    private int height;

    private Paint paint;

    public MaskView2(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#80000000"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills using the size fields stored in onSizeChanged rather than calling getWidth and
        // getHeight.
        canvas.drawRect(0, 0, width, height, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }
}
