/*
 * Draws a bitmap through a BitmapShader clipped to a rounded rectangle, or to a shape with only
 * the top corners rounded when bottomTab is set. onBoundsChange recomputes the drawing rect from
 * the bounds minus inset and builds a center-crop matrix, so draw must follow a bounds change.
 * Alpha and the color filter go to the shared Paint.
 */
package com.renvozo.library.uxkit.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class RoundedBitmapDrawable extends Drawable {

    protected final RectF rect = new RectF();
    protected final Paint paint;
    protected final RectF innerRect;
    protected final BitmapShader shader;
    protected final float cornerRadius;
    /**
     * Pixels removed from every side of the bounds before drawing.
     */
    protected final int inset;
    /**
     * When true, the top corners are rounded and the bottom edge is square.
     */
    private boolean bottomTab;

    private final Matrix matrix = new Matrix();
    private float scale = 1;
    private float dx;
    private float dy;
    private int bitmapWidth;
    private int bitmapHeight;
    private int borderWidth = 0;

    public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadius) {
        this(bitmap, cornerRadius, 0, false);
    }

    /**
     * bottomCorners is passed on as bottomTab; true squares the bottom corners.
     */
    public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadius, boolean bottomCorners) {
        this(bitmap, cornerRadius, 0, bottomCorners);
    }

    public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadius, int inset) {
        this(bitmap, cornerRadius, inset, false);
    }

    public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadius, int inset, boolean bottomTab) {
        this.cornerRadius = cornerRadius;
        this.inset = inset;
        this.bottomTab = bottomTab;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        // CLAMP repeats edge pixels outside the bitmap, but the center-crop matrix scales the
        // bitmap to cover the whole rect.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        innerRect = new RectF(
                inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset
        );
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    private static Path createRoundedPath(
            RectF rect, float fArcWidth, float fArcHeight, boolean bottomTab
    ) {
        // Negative radii become 0 and are then capped at half the size. For a 100x40 rect with
        // radius 30, the vertical radius becomes 20, giving hLength 40 and vLength 0.
        float fArcWidth_ = fArcWidth < 0 ? 0 : fArcWidth;
        float fArcHeight_ = fArcHeight < 0 ? 0 : fArcHeight;

        Path path = new Path();

        float width = rect.right - rect.left;
        float height = rect.bottom - rect.top;

        float halfWidth = width / 2f;
        float halfHeight = height / 2f;

        if (fArcWidth_ > halfWidth) {
            fArcWidth_ = halfWidth;
        }
        if (fArcHeight_ > halfHeight) {
            fArcHeight_ = halfHeight;
        }

        float hLength = width - 2 * fArcWidth_;
        float vLength = height - 2 * fArcHeight_;

        // Starts on the right edge just below the top-right corner and traces left along the top,
        // down the left side, across the bottom and back up, all with relative moves.
        path.moveTo(rect.right, rect.top + fArcHeight_);
        path.rQuadTo(0, -fArcHeight_, -fArcWidth_, -fArcHeight_);
        path.rLineTo(-hLength, 0);
        path.rQuadTo(-fArcWidth_, 0, -fArcWidth_, fArcHeight_);
        path.rLineTo(0, vLength);
        // bottomTab replaces the two lower curves with straight lines, so the bottom corners stay
        // square.
        if (bottomTab) {
            path.rLineTo(0, fArcHeight_);
            path.rLineTo(width, 0);
            path.rLineTo(0, -fArcHeight_);
        } else {
            path.rQuadTo(0, fArcHeight_, fArcWidth_, fArcHeight_);
            path.rLineTo(hLength, 0);
            path.rQuadTo(fArcWidth_, 0, fArcWidth_, -fArcHeight_);
        }
        path.rLineTo(0, -vLength);
        path.close();
        return path;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!bottomTab) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        } else {
            // Canvas.drawRoundRect() does not support partial corner rounding.
            canvas.drawPath(
                    createRoundedPath(rect, cornerRadius, cornerRadius, true),
                    paint
            );
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the pixels outside the rounded corners are left transparent.
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        rect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
        // Integer division, so an odd borderWidth loses half a pixel; borderWidth is 0 unless
        // changed.
        rect.inset(borderWidth / 2, borderWidth / 2);

        matrix.reset();
        dx = 0;
        dy = 0;

        // Compares aspect ratios by cross-multiplying. For a 200x100 bitmap in a 100x100 rect,
        // 20000 > 10000, so scale = 1 and dx = (100 - 200) / 2 = -50, cropping equally from both
        // sides.
        if (bitmapWidth * rect.height() > rect.width() * bitmapHeight) {
            scale = rect.height() / bitmapHeight;
            dx = (rect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = rect.width() / bitmapWidth;
            dy = (rect.height() - bitmapHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // Rounds the centering offset to whole pixels and shifts it by the rect origin so the
        // image lines up with the rect.
        matrix.postTranslate((int) (dx + 0.5f) + rect.left, (int) (dy + 0.5f) + rect.top);
        shader.setLocalMatrix(matrix);
    }
}
