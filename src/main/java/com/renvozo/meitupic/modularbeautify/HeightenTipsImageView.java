/*
 * Image view that draws three text labels over its scaled image: two grey labels low in the image
 * and a centred white one halfway down. Label positions and text sizes are computed on the first
 * draw that has a sized view and a drawable, from the drawable's bounds scaled by the image
 * matrix, and are reused until the view size changes.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 在图片上绘制增高功能的提示文字。
 */
public class HeightenTipsImageView extends ImageView {
    private Paint originalPaint;
    private Paint tallerPaint;
    private Paint indicatePaint;
    private String originalLabel;
    private String tallerLabel;
    private String indicateLabel;
    private PointF originalPos;
    private PointF tallerPos;
    private PointF indicatePos;
    private boolean positionsComputed = false;

    public HeightenTipsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        originalLabel = context.getString(R.string.meitu_height__label_original);
        tallerLabel = context.getString(R.string.meitu_height__label_taller);
        indicateLabel = context.getString(R.string.meitu_height__area_indicate);

        originalPaint = new Paint();
        originalPaint.setAntiAlias(true);

        // indicatePaint copies originalPaint while it has only anti-aliasing, so it misses the
        // grey set next; tallerPaint is copied after the grey but before the right alignment, so
        // it keeps the default left alignment.
        indicatePaint = new Paint(originalPaint);
        indicatePaint.setColor(0xffffffff);
        indicatePaint.setTextAlign(Paint.Align.CENTER);

        originalPaint.setColor(0xffa8a8a8);
        tallerPaint = new Paint(originalPaint);
        originalPaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!positionsComputed) {
            if (getWidth() == 0 || getHeight() == 0 || getDrawable() == null ||
                    getDrawable().getBounds() == null) {
                return;
            }
            // On-screen size is the drawable's bounds times the matrix scale; a 1000 px wide
            // bitmap at scale 0.9 draws 900 px wide.
            final int bitmapWidth = getDrawable().getBounds().width();
            final int bitmapHeight = getDrawable().getBounds().height();
            final Matrix imageMatrix = getImageMatrix();
            final float[] matrixValues = new float[10];
            imageMatrix.getValues(matrixValues);
            float width = bitmapWidth * matrixValues[android.graphics.Matrix.MSCALE_X];
            float height = bitmapHeight * matrixValues[android.graphics.Matrix.MSCALE_Y];

            if (width == 0 || height == 0) {
                return;
            }
            // The offset centres the image across the view: with a 1080 px view and a 900 px
            // image, left is 90, the right-aligned original label ends at 90 + 207 = 297, and the
            // text size is about 40 px. The y values are measured from the view top with no
            // offset.
            float left = (getWidth() - width) / 2;

            if (originalPos == null) originalPos = new PointF();
            if (tallerPos == null) tallerPos = new PointF();
            if (indicatePos == null) indicatePos = new PointF();
            originalPos.x = left + width * 0.23f;
            originalPos.y = height * 0.733f;
            originalPaint.setTextSize(width * 0.0445f);

            tallerPos.x = left + width * 0.8f;
            tallerPos.y = height * 0.733f;
            tallerPaint.setTextSize(width * 0.0445f);

            indicatePos.x = left + width / 2;
            indicatePos.y = height * 0.502f;
            indicatePaint.setTextSize(width * 0.0445f);
            positionsComputed = true;
        }

        // Positions stay null until a full computation succeeds, so nothing is drawn before then.
        if (originalPos != null) {
            canvas.drawText(originalLabel, originalPos.x, originalPos.y, originalPaint);
        }

        if (tallerPos != null) {
            canvas.drawText(tallerLabel, tallerPos.x, tallerPos.y, tallerPaint);
        }

        if (indicatePos != null) {
            canvas.drawText(indicateLabel, indicatePos.x, indicatePos.y, indicatePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Makes the next draw recompute positions and text sizes from the new size.
        positionsComputed = false;
    }
}
