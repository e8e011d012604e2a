/*
 * Renders an image patch's bitmap according to its scale type. A white substrate rectangle can sit
 * behind the image, and a mask can be applied with DST_IN. computeBounds turns the bitmap and
 * canvas sizes into a destination rectangle. draw applies the patch's content matrix and paints
 * into that rectangle, and the base obtainBitmap caches the result of draw. drawInWorld either
 * takes that cached path or, for the other scale types, recomputes the fit directly inside the
 * mapped world rectangle. MATCH_WIDTH acts like CENTER_CROP when height is not resolved
 * dynamically and like CENTER_INSIDE when it is.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.renvozo.library.uxkit.util.codingUtil.BufferCanvas;
import com.renvozo.library.uxkit.util.codingUtil.RectFitUtil;

public class ImagePatchDrawable extends PatchDrawable<ImagePatch> {

    /**
     * These stay null unless the patch had a substrate at construction. draw tests substrateBounds
     * to decide whether to paint the substrate.
     */
    private Rect substrateBounds = null;
    private Paint substratePaint = null;


    public ImagePatchDrawable(@NonNull ImagePatch drawablePatch) {
        super(drawablePatch);

        if(drawablePatch.hasSubstrate()) {
            substrateBounds = new Rect();
            substratePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            substratePaint.setColor(Color.WHITE);
        }
    }

    @Override
    public Rect computeBounds(int canvasWidth, int canvasHeight) {
        // Returns null for a missing or recycled bitmap, and for scale types without a branch
        // below, FIT_XY included.
        Bitmap contentBitmap = patch.getImage();
        if (contentBitmap == null || contentBitmap.isRecycled()) {
            return null;
        }

        ImagePatch.ScaleType scaleType = patch.getScaleType();

        if(scaleType == ImagePatch.ScaleType.CENTER_CROP
                || (scaleType == ImagePatch.ScaleType.MATCH_WIDTH && !patch.isHeightResolvedDynamic())) {
            viewBounds.set(0, 0, canvasWidth, canvasHeight);

            float scale = RectFitUtil.centerCrop(contentBitmap.getWidth(), contentBitmap.getHeight(),
                    viewBounds.width(), viewBounds.height(), contentBounds, fitBounds);

            // The crop destination is fitBounds. scaledBounds holds contentBounds divided by the
            // returned scale, so a scale of 2 halves every edge.
            scaledBounds.set((int)(contentBounds.left / scale), (int)(contentBounds.top / scale),
                    (int)(contentBounds.right / scale), (int)(contentBounds.bottom / scale));

            return fitBounds;

        } else  if(scaleType == ImagePatch.ScaleType.CENTER_INSIDE
                  || (scaleType == ImagePatch.ScaleType.MATCH_WIDTH && patch.isHeightResolvedDynamic())) {

            viewBounds.set(0, 0, canvasWidth, canvasHeight);

            RectFitUtil.centerInside(contentBitmap.getWidth(), contentBitmap.getHeight(),
                    viewBounds.width(), viewBounds.height(), contentBounds);

            // contentBounds is relative to viewBounds, so it is shifted by viewBounds' origin,
            // which is (0,0) here.
            targetBounds.set(viewBounds.left + contentBounds.left, viewBounds.top + contentBounds.top,
                    viewBounds.left + contentBounds.right, viewBounds.top + contentBounds.bottom);
            return targetBounds;

        } else if(scaleType == ImagePatch.ScaleType.SCALE_SQUARE) {
            viewBounds.set(0, 0, canvasWidth, canvasHeight);
            RectFitUtil.scaleSquare(contentBitmap.getWidth(), contentBitmap.getHeight(),
                    viewBounds.width(), viewBounds.height(), contentBounds);

            targetBounds.set(viewBounds.left + contentBounds.left, viewBounds.top + contentBounds.top,
                    viewBounds.left + contentBounds.right, viewBounds.top + contentBounds.bottom);
            return targetBounds;
        } else {
            return null;
        }
    }

    @Override
    public void drawInWorld(@NonNull Canvas canvas, Rect visibleBounds, float scale) {
        // Transformable content, CENTER_CROP and fixed-height MATCH_WIDTH (cropped as on screen)
        // go through the cached-bitmap path in the base class, which then maps the bounds itself.
        if(patch.isContentTransformable() || patch.getScaleType() == ImagePatch.ScaleType.CENTER_CROP
                || (patch.getScaleType() == ImagePatch.ScaleType.MATCH_WIDTH && !patch.isHeightResolvedDynamic())) {
            super.drawInWorld(canvas, visibleBounds, scale);
            return;
        }

        // From here on, viewBounds is the patch's rectangle in the target world, and each fit
        // below is computed relative to it.
        patch.mapBoundInOtherWorld(visibleBounds, scale, viewBounds);

        ImagePatch.ScaleType scaleType = patch.getScaleType();
        if(scaleType == ImagePatch.ScaleType.FIT_XY) {
            Bitmap cachedImage = patch.getImage();
            if (cachedImage != null && !cachedImage.isRecycled()) {
                // FIT_XY stretches the whole bitmap over the mapped rectangle and ignores its
                // aspect ratio.
                canvas.drawBitmap(cachedImage, null, viewBounds, bitmapPaint);
            }
        } else if(scaleType == ImagePatch.ScaleType.CENTER_INSIDE || scaleType == ImagePatch.ScaleType.MATCH_WIDTH) {
            // MATCH_WIDTH only reaches here with dynamic height, so it is fitted like
            // CENTER_INSIDE, as in computeBounds.
            Bitmap bitmap = patch.getImage();
            if(bitmap != null && !bitmap.isRecycled()) {
                RectFitUtil.centerInside(bitmap.getWidth(), bitmap.getHeight(), viewBounds.width(),
                        viewBounds.height(), contentBounds);

                // Example: viewBounds (100,50,300,250) and contentBounds (0,20,200,180) give
                // targetBounds (100,70,300,230).
                targetBounds.set(viewBounds.left + contentBounds.left, viewBounds.top + contentBounds.top,
                        viewBounds.left + contentBounds.right, viewBounds.top + contentBounds.bottom);

                canvas.drawBitmap(bitmap, null, targetBounds, bitmapPaint);
            }
        } else if(scaleType == ImagePatch.ScaleType.SCALE_SQUARE) {
            Bitmap bitmap = patch.getImage();
            if(bitmap != null && !bitmap.isRecycled()) {
                RectFitUtil.scaleSquare(bitmap.getWidth(), bitmap.getHeight(),
                        viewBounds.width(), viewBounds.height(), contentBounds);

                targetBounds.set(viewBounds.left + contentBounds.left, viewBounds.top + contentBounds.top,
                        viewBounds.left + contentBounds.right, viewBounds.top + contentBounds.bottom);

                canvas.drawBitmap(bitmap, null, targetBounds, bitmapPaint);
            }
        }

        // DST_IN keeps already-drawn pixels only where the mask is opaque, across the whole mapped
        // rectangle. The xfermode is cleared afterwards because bitmapPaint is shared with every
        // later bitmap draw.
        Bitmap maskBitmap = patch.getMaskBitmap();
        if(maskBitmap != null && !maskBitmap.isRecycled()) {
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, null, viewBounds, bitmapPaint);
            bitmapPaint.setXfermode(null);
        }

        // 我们不在world中绘制substrate
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Bitmap contentBitmap = patch.getImage();
        if(contentBitmap != null && !contentBitmap.isRecycled()) {
            canvas.save();
            Matrix spaceTransform;
            if (canvas instanceof BufferCanvas) {
                if (((BufferCanvas) canvas).isForBuffer()) {
                    spaceTransform = patch.getIntrinsicContentMatrix();
                } else {
                    spaceTransform = patch.getContentMatrixOnScreen();
                }
            } else {
                spaceTransform = patch.getContentMatrixOnScreen();
            }

            // With a null matrix, the canvas keeps whatever transform it already has.
            if (spaceTransform != null) {
                canvas.setMatrix(spaceTransform);
            }

            ImagePatch.ScaleType scaleType = patch.getScaleType();
            if(scaleType == ImagePatch.ScaleType.FIT_XY) {
                // getClipBounds is reported in the canvas's current local coordinates, so after
                // setMatrix the bitmap fills the clip as seen in patch space.
                canvas.drawBitmap(contentBitmap, null, canvas.getClipBounds(), bitmapPaint);
            } else if(scaleType == ImagePatch.ScaleType.CENTER_CROP
                    || scaleType == ImagePatch.ScaleType.CENTER_INSIDE
                    || scaleType == ImagePatch.ScaleType.MATCH_WIDTH
                    || scaleType == ImagePatch.ScaleType.SCALE_SQUARE) {
                // The result is non-null here, because the bitmap was just checked and each of
                // these four types has a branch in computeBounds.
                Rect drawBounds = computeBounds(canvas.getWidth(), canvas.getHeight());

                if (substrateBounds != null) {
                    substrateBounds.set(drawBounds);
                    // A negative inset grows the rectangle: an outset of 10 turns (0,0,100,100)
                    // into (-10,-10,110,110). It is painted before the bitmap so the substrate
                    // sits behind it.
                    substrateBounds.inset(-patch.getSubstrateOutset(), -patch.getSubstrateOutset());
                    canvas.drawRect(substrateBounds, substratePaint);
                }

                canvas.drawBitmap(contentBitmap, null, drawBounds, bitmapPaint);
            }

            canvas.restore();
        }

        // This runs after restore, so the mask uses the canvas's own matrix. It is drawn into
        // viewBounds as left by the most recent computeBounds or drawInWorld call.
        Bitmap maskBitmap = patch.getMaskBitmap();
        if(maskBitmap != null && !maskBitmap.isRecycled()) {
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, null, viewBounds, bitmapPaint);
            bitmapPaint.setXfermode(null);
        }
    }

}
