/*
 * Draws a rectangle centred in the view, sized to the bitmap at its current zoom, and can draw a
 * rule-of-thirds grid inside it; the view does not draw the image itself. setup stores the view
 * size, the bitmap and the zoom, then computes the fit scale and then the rectangle, in that
 * order, because updateRect reads fitScale. onDraw only reads rect and gridVisible, and setVisible
 * switches the grid and redraws.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.meitupic.modularembellish.R;

/**
 * @Description: 自定义裁剪View
 */
public class CorrectView extends View {

    private Bitmap bitmap;

    private float viewWidth;
    private float viewHeight;

    /**
     * fit to viewWidth, viewHeight's scale
     */
    private float fitScale;
    /**
     * Multiplies fitScale; setup takes it from the first element of the array it is given.
     */
    private float zoom = 1.0f;

    private Paint paint;
    private boolean gridVisible = false;

    private RectF rect = null;

    public CorrectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = getResources().getDimension(R.dimen.lineStroke);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // An alpha of 77 out of 255 gives roughly 30% opacity.
        paint.setAlpha(77);
        // Starts empty, so clipping to it in onDraw before setup leaves nothing drawn.
        rect = new RectF();
    }

    private void updateScale() {
        // Picks the smaller ratio so the whole bitmap fits the view: a 2000x1000 bitmap in a
        // 1080x1440 view gives min(0.54, 1.44) = 0.54. Needs bitmap to be set, so it only runs
        // from setup.
        fitScale = Math.min(viewWidth / (float) bitmap.getWidth(), viewHeight / (float) bitmap.getHeight());
    }

    public void setup(Bitmap bitmap, int viewWidth, int viewHeight, float[] matrix) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.bitmap = bitmap;
        zoom = matrix[0];
        updateScale();
        updateRect();
    }

    public boolean updateRect() {
        float width = bitmap.getWidth() * fitScale * zoom;
        float height = bitmap.getHeight() * fitScale * zoom;

        // Clamps each side to the view: with fitScale 0.54 and zoom 2, a 2000-wide bitmap gives
        // 2160, so w becomes 1080.
        float w = width >= viewWidth ? viewWidth : width;
        float h = height >= viewHeight ? viewHeight : height;

        rect = new RectF(viewWidth / 2.0f - w / 2.0f, viewHeight / 2.0f - h / 2.0f, viewWidth / 2.0f + w / 2.0f, viewHeight / 2.0f + h / 2.0f);

        return true;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The clip keeps the grid inside the rectangle and cuts off the outer half of the border
        // stroke.
        canvas.clipRect(rect);
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;
        if (gridVisible) {
            canvas.drawRect(rect, paint);
            // The four lines split the rectangle into thirds in each direction.
            canvas.drawLine(left + (right - left) / 3f, top, left + (right - left) / 3f, bottom, paint);
            canvas.drawLine(left + (right - left) / 3f * 2, top, left + (right - left) / 3f * 2, bottom, paint);
            canvas.drawLine(left, top + (bottom - top) / 3f, right, top + (bottom - top) / 3f, paint);
            canvas.drawLine(left, top + (bottom - top) / 3f * 2, right, top + (bottom - top) / 3f * 2, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setVisible(boolean enable) {
        this.gridVisible = enable;
        invalidate();
    }
}
