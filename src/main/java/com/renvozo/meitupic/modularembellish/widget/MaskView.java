/*
 * Draws a mask: the constructor scales a 48 dp circle and 14 sp tip text by screen density, and
 * showAt places the circle. onDraw fills the whole view with the dim paint through an even-odd
 * path, which leaves the circle clear, then draws the tip text above the circle. A GestureDetector
 * turns touches into the click and long-click listener calls.
 */
package com.renvozo.meitupic.modularembellish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dimmed layer over the screen with a clear circle around one item and a line of tip text
 * above it. A tap anywhere, or a long press, is reported to the listeners.
 */
public class MaskView extends View {

    public interface OnMaskViewClickListener {
        void onMaskViewClicked();
    }

    public interface OnMaskViewLongClickListener {
        void onMaskViewLongClicked();
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hole = new Path();
    /**
     * Diameter of the clear circle in pixels. For example, at density 2 it is 96 px.
     */
    private final int innerCircleWidth;
    private final GestureDetector gestures;
    /**
     * Starts as an empty string, so onDraw has text to draw before setTipsText is ever called.
     */
    private String tipsText = "";
    private int tipsTextLeftToLine;
    private int circleX;
    private int circleY;
    private OnMaskViewClickListener clickListener;
    private OnMaskViewLongClickListener longClickListener;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        innerCircleWidth = (int) (48 * density);
        textPaint.setColor(Color.WHITE);
        dimPaint.setColor(0xB3000000);
        textPaint.setTextSize(14 * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the rest of the gesture coming. Without it,
                // onTouchEvent would return false on ACTION_DOWN and taps and long presses would
                // never be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onMaskViewClicked();
                }
                // The tap is consumed whether or not a listener is set.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onMaskViewLongClicked();
                }
            }
        });
    }

    public void setTipsText(String tipsText) {
        this.tipsText = tipsText;
        invalidate();
    }

    /** How far left of the circle the tip text starts. */
    public void setTipsTextLeftToLine(int tipsTextLeftToLine) {
        this.tipsTextLeftToLine = tipsTextLeftToLine;
        invalidate();
    }

    public void setOnMaskViewClickListener(OnMaskViewClickListener listener) {
        clickListener = listener;
    }

    public void setOnMaskViewLongClickListener(OnMaskViewLongClickListener listener) {
        longClickListener = listener;
    }

    public int getInnerCircleWidth() {
        return innerCircleWidth;
    }

    /** Puts the top left of the circle's square at x, y. */
    public void showAt(int x, int y) {
        // The center is the square's corner plus half the diameter. For example, with x = 100, y =
        // 200 and a 96 px circle, the center is (148, 248).
        circleX = x + innerCircleWidth / 2;
        circleY = y + innerCircleWidth / 2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path object is reused, so it is cleared on every draw before the shapes are added
        // again.
        hole.reset();
        // With even-odd filling, the area inside both the rectangle and the circle is left
        // unfilled, which cuts the hole.
        hole.setFillType(Path.FillType.EVEN_ODD);
        hole.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        hole.addCircle(circleX, circleY, innerCircleWidth / 2f, Path.Direction.CW);
        canvas.drawPath(hole, dimPaint);
        // The baseline sits one diameter above the center, which is half a diameter above the
        // circle's top. The x position is clamped at 0; for example, with circleX 148 and an
        // offset of 200 the text starts at 0.
        canvas.drawText(tipsText, Math.max(0, circleX - tipsTextLeftToLine), circleY - innerCircleWidth, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every gesture is consumed from its first down event, so views under the mask receive no
        // touches.
        return gestures.onTouchEvent(event);
    }
}
