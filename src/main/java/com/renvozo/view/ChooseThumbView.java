/*
 * A brush size picker drawn as a line, five dots and a thumb whose place is held in thumbValue
 * (0..1). Every touch moves the thumb under the finger; moves report the value, and lifting the
 * finger snaps to the nearest dot through setmPosition before onPositionChecked and onDragEnd
 * fire. The geometry derives from the view's height, so the line is inset by half the height at
 * each end.
 */
package com.renvozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Brush size chooser: five dots of growing size on a line and a thumb. Dragging reports the value
 * (0..1) as it goes; letting go snaps the thumb to the nearest dot (position 0..4) and reports it.
 */
public class ChooseThumbView extends View {
    private static final int COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCheckedPositionListener listener;
    private int mPosition;
    private float thumbValue;
    private boolean dragging;

    public interface OnCheckedPositionListener {
        /** The thumb settled on one of the dots, 0..4. */
        void onPositionChecked(int position);

        /** The thumb is being dragged, 0..1 along the line. */
        void onValueChanged(float value);

        /** The finger left the view. */
        void onDragEnd();
    }

    public ChooseThumbView(Context context) {
        this(context, null);
    }

    public ChooseThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedPositionListener(OnCheckedPositionListener listener) {
        this.listener = listener;
    }

    public void setmPosition(int position) {
        // Clamps out-of-range input, so 7 becomes 4 and -1 becomes 0.
        mPosition = Math.max(0, Math.min(COUNT - 1, position));
        // Keeps the thumb on the chosen dot, e.g. position 2 gives 0.5; the listener is not
        // called.
        thumbValue = mPosition / (float) (COUNT - 1);
        invalidate();
    }

    public int getmPosition() {
        return mPosition;
    }

    private float lineStart() {
        // Example: width 400, height 40, no padding gives a line start of 20.
        return getPaddingLeft() + getHeight() / 2f;
    }

    private float lineLength() {
        // With the same numbers the length is 360. The minimum of 1 keeps the division in
        // onTouchEvent finite before the view has been laid out.
        return Math.max(1f, getWidth() - getPaddingRight() - getHeight() / 2f - lineStart());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        // A dot's radius grows by maxRadius/5 per step, so with a height of 40 the dots measure 2,
        // 4, 6, 8 and 10 px and the thumb 12 px.
        float maxRadius = getHeight() / 4f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2f);
        canvas.drawLine(lineStart(), cy, lineStart() + lineLength(), cy, paint);
        for (int i = 0; i < COUNT; i++) {
            // With the example line, dots sit at x = 20, 110, 200, 290 and 380.
            canvas.drawCircle(lineStart() + lineLength() * i / (COUNT - 1), cy, maxRadius * (i + 1) / COUNT, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(lineStart() + lineLength() * thumbValue, cy, maxRadius * 1.2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Runs for every action, so the thumb jumps under the finger on down; e.g. x = 200 gives
        // (200-20)/360 = 0.5, and x beyond the ends clamps to 0 or 1.
        thumbValue = Math.max(0f, Math.min(1f, (event.getX() - lineStart()) / lineLength()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && listener != null) {
                    // Down sets the dragging flag without reporting; only moves report the live
                    // value.
                    listener.onValueChanged(thumbValue);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Rounds to the nearest dot, e.g. 0.5 * 4 = 2 gives position 2, and 0.6 gives 2.4,
                // which rounds to 2.
                setmPosition(Math.round(thumbValue * (COUNT - 1)));
                if (listener != null) {
                    // The position is reported before onDragEnd, so a listener sees the final size
                    // first.
                    listener.onPositionChecked(mPosition);
                    listener.onDragEnd();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }
}
