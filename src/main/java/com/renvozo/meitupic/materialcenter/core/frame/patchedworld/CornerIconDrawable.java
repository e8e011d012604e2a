/*
 * Draws an icon centered on one corner of an image patch's content rectangle, with the corner
 * picked by the constructor value. computeBounds takes the parent's image bounds, picks the corner
 * point, and sizes the icon against the on-screen content matrix scale. draw installs a content
 * matrix before drawing: the intrinsic matrix on buffer canvases and the screen matrix otherwise.
 * drawInWorld is empty, so the icon never appears in world rendering.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.uxkit.util.codingUtil.BufferCanvas;
import com.renvozo.library.uxkit.util.codingUtil.MatrixUtils;

public class CornerIconDrawable extends ImagePatchDrawable {

    private static final String TAG = CornerIconDrawable.class.getSimpleName();

    // 1: 左上, 2: 右上, 3: 左下, 其他: 右下
    private int corner = 4;
    private Drawable icon;

    private Rect iconBounds = new Rect();

    public CornerIconDrawable(@NonNull ImagePatch illustrationPatch, @NonNull Drawable icon, @IntRange(from = 1, to = 4)int corner) {
        super(illustrationPatch);
        this.icon = icon;
        this.corner = corner;
    }

    @Override
    public Rect computeBounds(int canvasWidth, int canvasHeight) {
        Rect contentBounds = super.computeBounds(canvasWidth, canvasHeight);
        if(contentBounds == null) {
            // The parent returns null when the image is missing or recycled, or when the scale
            // type has no branch there. In that case the icon goes on a corner of the whole
            // canvas.
            contentBounds = new Rect(0, 0, canvasWidth, canvasHeight);
        }

        Point pivot = new Point();

        switch(corner) {
            case 1:
                pivot.set(contentBounds.left, contentBounds.top);
                break;
            case 2:
                pivot.set(contentBounds.right, contentBounds.top);
                break;
            case 3:
                pivot.set(contentBounds.left, contentBounds.bottom);
                break;
            default:
                pivot.set(contentBounds.right, contentBounds.bottom);
                break;
        }

        // Dividing by the screen matrix scale cancels the enlargement applied later by setMatrix.
        // With scale 2 and a 48px icon, halfIconWidth = 48*0.5*0.5 = 12, so the icon is 24 units
        // wide and the matrix draws it back at 48px on screen.
        float worldScale = 1.0f / MatrixUtils.getScale(patch.getContentMatrixOnScreen());
        int halfIconWidth = (int)(icon.getIntrinsicWidth() * 0.5f * worldScale);
        int halfIconHeight = (int)(icon.getIntrinsicHeight() * 0.5f * worldScale);

        iconBounds.set(pivot.x - halfIconWidth, pivot.y - halfIconHeight,
                       pivot.x + halfIconWidth, pivot.y + halfIconHeight);

        return iconBounds;
    }


    @Override
    public void drawInWorld(@NonNull Canvas canvas, Rect visibleBounds, float scale) {
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Matrix spaceTransform;
        // Only a BufferCanvas flagged isForBuffer gets the patch's intrinsic matrix; every other
        // canvas gets the on-screen one.
        if (canvas instanceof BufferCanvas) {
            if (((BufferCanvas) canvas).isForBuffer()) {
                spaceTransform = patch.getIntrinsicContentMatrix();
            } else {
                spaceTransform = patch.getContentMatrixOnScreen();
            }
        } else {
            spaceTransform = patch.getContentMatrixOnScreen();
        }

        canvas.save();
        // Without a matrix nothing is drawn, but save and restore still stay paired.
        if (spaceTransform != null) {
            canvas.setMatrix(spaceTransform);

            icon.setBounds(computeBounds(canvas.getWidth(), canvas.getHeight()));
            icon.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
