/*
 * Text view that also draws a small filled dot near its left edge, centered vertically, which
 * either blinks or stays lit. onDraw draws the dot when showDot has forced it on, or when the
 * phase from shouldBlink is on. That phase flips by wall clock once at least 500 ms have passed
 * since the last flip. The phase only advances when onDraw runs, and the class itself requests a
 * redraw only in showDot. hideDot returns the dot to blinking.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvozo.library.util.display.DensityUtils;

public class TwinkleTextView extends TextView {
    private static final String TAG = TwinkleTextView.class.getSimpleName();

    private int viewWidth;
    private int viewHeight;
    private float radius;
    private volatile long lastBlinkTime = 0;
    private boolean blinkOn = true;
    private boolean forceVisible = false;
    private Paint dotPaint;

    public TwinkleTextView(Context context) {
        this(context, null);
    }

    public TwinkleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinkleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDot();
    }

    private int dotCenterX = DensityUtils.dip2px(13.5f);//圆点中心距离边缘的距离

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TwinkleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDot();
    }

    private void initDot() {
        // The drawn radius is half of this value, because onDraw passes radius / 2.
        radius = DensityUtils.dip2fpx(6);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.parseColor("#fc4865"));
        lastBlinkTime = System.currentTimeMillis();
    }

    public void hideDot() {
        // This neither invalidates nor hides the dot; the dot keeps blinking on later draws.
        forceVisible = false;
    }

    public void showDot() {
        forceVisible = true;
        // Resets the phase to on, so the dot starts lit when forcing is later removed.
        blinkOn = true;
        postInvalidate();
    }

    public boolean shouldBlink() {

        long currentTime = System.currentTimeMillis();

        // Flips at most once per 500 ms: with the last flip at 0 and draws at 300 and 600, only
        // the draw at 600 flips the phase.
        if (currentTime - lastBlinkTime >= 500) {
            blinkOn = !blinkOn;
            lastBlinkTime = currentTime;
        }
        return blinkOn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (forceVisible || shouldBlink()) {
            // The center is dotCenterX from the left edge and half the measured height down.
            canvas.drawCircle(dotCenterX, viewHeight / 2, radius / 2, dotPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        // The height is cached here for the dot's vertical center.
        viewHeight = getMeasuredHeight();

    }
}
