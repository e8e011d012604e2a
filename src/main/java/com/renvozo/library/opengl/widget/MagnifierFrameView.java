/*
 * Draws a magnifier overlay. While active, it shows an outline around the whole view and a
 * translucent white dot placed at an offset from the view's center. show() sets the dot position
 * and the active flag, hide() clears the flag, and both call postInvalidate() so they can be
 * called off the UI thread. onDraw() reads that shared state. Frame size, padding and stroke width
 * come from XML attributes in init() or from the setters. The stroke width reaches drawing only
 * through framePaint.
 */
package com.renvozo.library.opengl.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.opengl.GLResources;
import com.renvozo.library.util.display.DensityUtils;

public class MagnifierFrameView extends View {
    /**
     * Defaults are converted from dp to pixels once, when the class loads, and apply only when an
     * attribute is missing from XML.
     */
    private static final float defaultFrameWidth = DensityUtils.dip2px(120.0F);
    private static final float defaultPaddingLeft = DensityUtils.dip2px(10.0F);
    private static final float defaultPaddingTop = DensityUtils.dip2px(10.0F);
    private static final float defaultStrokeWidth = DensityUtils.dip2px(2.0F);


    private float centerX;
    private float centerY;
    private Paint contentPaint;
    private Paint framePaint;
    private Paint circlePaint;
    /**
     * Nothing is drawn until show() sets this flag.
     */
    private boolean active = false;
    /**
     * Radius of the dot in pixels; init() sets it to 10dp.
     */
    private float penSize;
    private float frameWidth;
    private float frameStrokeWidth;
    private float framePaddingLeft;
    private float framePaddingTop;

    public MagnifierFrameView(Context context) {
        super(context);
        init(context, null);
    }

    public MagnifierFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MagnifierFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void hide() {
        active = false;
        postInvalidate();
    }

    public void show(float x, float y) {
        active = true;
        // Offsets are relative to the center, and getWidth() / 2 is integer division, so width 301
        // gives 150. Example: with width 300 and x = -200, the center is 150 - 200 = -50, which
        // the checks below clamp to 0. The dot center never leaves the view bounds.
        centerX = getWidth() / 2 + x;
        centerY = getHeight() / 2 + y;
        if (centerX < 0) {
            centerX = 0;
        }
        if (centerX > getWidth()) {
            centerX = getWidth();
        }
        if (centerY < 0) {
            centerY = 0;
        }
        if (centerY > getHeight()) {
            centerY = getHeight();
        }
        postInvalidate();
    }

    protected void init(Context context, AttributeSet attrs) {
        // In the layout editor no paints are created, and onDraw() then draws nothing because of
        // its null checks.
        if (isInEditMode()) {
            return;
        }
        penSize = DensityUtils.dip2px(10.0F);
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);

        contentPaint = new Paint();
        contentPaint.setAntiAlias(true);
        contentPaint.setStyle(Paint.Style.FILL);
        contentPaint.setColor(Color.WHITE);
        // Alpha 102 of 255 makes the fill about 40% opaque.
        contentPaint.setAlpha(102);

        // Without attributes, as when the view is built in code, the frame values stay 0 and
        // framePaint keeps its default stroke width.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    GLResources.Styleable.MagnifierFrameView);
            setFrameWidth(a.getDimension(GLResources.Styleable.MagnifierFrameView_magnifier_frameWidth,
                    defaultFrameWidth));
            setFramePaddingLeft(a.getDimension(GLResources.Styleable.MagnifierFrameView_magnifier_paddingLeft,
                    defaultPaddingLeft));
            setFramePaddingTop(a.getDimension(GLResources.Styleable.MagnifierFrameView_magnifier_paddingTop,
                    defaultPaddingTop));
            setFrameStrokeWidth(a.getDimension(GLResources.Styleable.MagnifierFrameView_magnifier_frameStroke,
                    defaultStrokeWidth));
            // recycle() returns the TypedArray to the system, so it must not be read after this.
            a.recycle();
        }
    }

    public float getFramePaddingLeft() {
        return framePaddingLeft;
    }

    public float getFramePaddingTop() {
        return framePaddingTop;
    }

    public float getFrameStrokeWidth() {
        return frameStrokeWidth;
    }

    public float getFrameWidth() {
        return frameWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (active) {
            if (framePaint != null) {
                // The outline sits on the view bounds, so the outer half of the stroke falls
                // outside the canvas; setFrameStrokeWidth compensates.
                canvas.drawRect(0, 0, getWidth(), getHeight(), framePaint);
            }
            if (contentPaint != null) {
                // The fill is drawn first; circlePaint, if set, is drawn over it with the same
                // center and radius.
                canvas.drawCircle(centerX, centerY, penSize, contentPaint);
            }
            if (circlePaint != null) {
                canvas.drawCircle(centerX, centerY, penSize, circlePaint);
            }
        }
    }

    public void setCirclePaint(Paint circlePaint) {
        this.circlePaint = circlePaint;
    }

    public void setContentPaint(Paint contentPaint) {
        this.contentPaint = contentPaint;
    }

    public void setFramePaddingLeft(float framePaddingLeft) {
        this.framePaddingLeft = framePaddingLeft;
    }

    public void setFramePaddingTop(float framePaddingTop) {
        this.framePaddingTop = framePaddingTop;
    }

    /**
     * A replacement paint does not get the frame stroke width applied; call setFrameStrokeWidth
     * after setting it.
     */
    public void setFramePaint(Paint framePaint) {
        this.framePaint = framePaint;
    }

    public void setFrameStrokeWidth(float frameStrokeWidth) {
        this.frameStrokeWidth = frameStrokeWidth;
        if (framePaint != null) {
            // A stroke is centered on the rectangle edge and its outer half is clipped at the view
            // bounds. Doubling keeps the visible width equal to frameStrokeWidth: requesting 2px
            // gives a 4px stroke with 2px shown.
            framePaint.setStrokeWidth(frameStrokeWidth * 2);
        }
    }

    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    /**
     * Takes effect on the next redraw; no invalidate is posted here.
     */
    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }
}
