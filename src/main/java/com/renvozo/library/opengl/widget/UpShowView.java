/*
 * Draws a translucent dot at a given point, optionally kept inside a clip rectangle derived from
 * two matrices. updateClipRect() must run after layout with the current matrices. setPoint() then
 * clamps the point into that rectangle, and onDraw() also clips the canvas to it. show() places
 * the dot at the view center and hide() clears it; each of these, like setPoint(), posts a redraw.
 */
package com.renvozo.library.opengl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class UpShowView extends View {
    protected Paint contentPaint;
    protected Paint circlePaint;
    protected float pointX;
    protected float pointY;
    /**
     * Dot radius in pixels; it stays 20 until setPenSize is called.
     */
    protected float penSize = 20;
    protected boolean active = false;
    /**
     * Null until the first updateClipRect call. While it is null, points are not clamped and
     * drawing is not clipped.
     */
    protected RectF clipRect;

    public UpShowView(Context context) {
        super(context);
        initPaints();
    }

    public UpShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public UpShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    protected void initPaints() {
        if (isInEditMode()) {
            return;
        }
        contentPaint = new Paint();
        contentPaint.setAntiAlias(true);
        contentPaint.setStyle(Paint.Style.FILL);
        contentPaint.setColor(Color.WHITE);
        contentPaint.setAlpha(102);
    }

    /**
     * Each axis is clamped on its own: with left 100 and right 900, x = 50 becomes 100 and x = 950
     * becomes 900.
     */
    public void setPoint(float centerX, float pointY) {
        if (clipRect == null) {
            this.pointX = centerX;
            this.pointY = pointY;
        } else {
            if (centerX < clipRect.left) {
                this.pointX = clipRect.left;
            } else if (centerX > clipRect.right) {
                this.pointX = clipRect.right;
            } else {
                this.pointX = centerX;
            }
            if (pointY < clipRect.top) {
                this.pointY = clipRect.top;
            } else if (pointY > clipRect.bottom) {
                this.pointY = clipRect.bottom;
            } else {
                this.pointY = pointY;
            }
        }
        active = true;
        postInvalidate();
    }

    /**
     * A null matrix leaves the previous rectangle in place. The method reads getWidth() and
     * getHeight(), so before layout it produces a zero-size rect at the origin.
     */
    public void updateClipRect(float[] mMvpMatrix, float[] mMatrix) {
        if (mMvpMatrix == null || mMatrix == null) {
            return;
        }
        if (clipRect == null) {
            clipRect = new RectF();
        }

        // Builds a centered span covering |mMvpMatrix[0]| of the width and |mMvpMatrix[1]| of the
        // height. Example: width 1000 with |mMvpMatrix[0]| 0.8 gives left 100 and right 900;
        // height 2000 with |mMvpMatrix[1]| 0.5 gives top 500 and bottom 1500.
        clipRect.left = (getWidth() - Math.abs(mMvpMatrix[0]) * getWidth()) / 2f;
        clipRect.right = getWidth() - clipRect.left;
        clipRect.top = (getHeight() - Math.abs(mMvpMatrix[1]) * getHeight()) / 2f;
        clipRect.bottom = getHeight() - clipRect.top;
        float wOffset = (clipRect.right - clipRect.left) / 2;
        float hOffset = (clipRect.bottom - clipRect.top) / 2;
        // The negative inset grows each side by the half-size times (mMatrix[0] - 1). With
        // mMatrix[0] at 1.5, wOffset 400 and hOffset 500, the rect becomes left -100, right 1100,
        // top 250, bottom 1750. Values below 1 shrink it.
        clipRect.inset(-wOffset * (mMatrix[0] - 1), -hOffset * (mMatrix[0] - 1));
        // A value of 1 in mMatrix[12] or mMatrix[13] shifts the rect by half the view width or
        // height; 0.2 on width 1000 adds 100px to x.
        clipRect.offset(mMatrix[12] / 2f * getWidth(), mMatrix[13] / 2f * getHeight());
    }

    /**
     * Ignores clipRect, so the center is not clamped.
     */
    public void show() {
        active = true;
        pointX = getCenterX();
        pointY = getCenterY();
        postInvalidate();
    }

    public void hide() {
        active = false;
        postInvalidate();
    }

    protected float getCenterX() {
        return getWidth() / 2f;
    }

    protected float getCenterY() {
        return getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (active) {
            if (clipRect != null) {
                // Cuts off any part of the dot that lies outside clipRect.
                canvas.clipRect(clipRect);
            }
            if (circlePaint != null) {
                // The outline paint is drawn first and the fill on top of it.
                canvas.drawCircle(pointX, pointY, penSize, circlePaint);
            }
            if (contentPaint != null) {
                canvas.drawCircle(pointX, pointY, penSize, contentPaint);
            }
        }
    }

    public void setCirclePaint(Paint circlePaint) {
        this.circlePaint = circlePaint;
    }

    public void setContentPaint(Paint contentPaint) {
        this.contentPaint = contentPaint;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }
}
