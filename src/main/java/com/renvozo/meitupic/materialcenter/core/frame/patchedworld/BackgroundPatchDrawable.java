/*
 * Draws a patch background in one of three forms chosen by getBackgroundType: 0 fills a solid
 * color, 1 paints a BitmapDrawable, and 2 draws a photo center-cropped to the canvas. Any other
 * type draws nothing. computeBounds gives draw its target rectangle. drawInWorld instead maps the
 * patch into a scaled world region through mapBoundInOtherWorld. For type 2 it hands off to the
 * base class, which first renders draw into a cached bitmap.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;

import com.renvozo.library.uxkit.util.codingUtil.RectFitUtil;

public class BackgroundPatchDrawable extends PatchDrawable<VisualPatch> {


    public BackgroundPatchDrawable(@NonNull VisualPatch backgroundPatch) {
        super(backgroundPatch);
    }

    @Override
    public Rect computeBounds(int canvasWidth, int canvasHeight) {
        int backgroundContentType = patch.getBackgroundType();
        if(backgroundContentType == 0 || backgroundContentType == 1) {
            viewBounds.set(0, 0, canvasWidth, canvasHeight);
            return viewBounds;
        } else if(backgroundContentType == 2){
            Bitmap bitmap = patch.getBackgroundPhoto();
            if(bitmap == null || bitmap.isRecycled()) {
                return null;
            }

            viewBounds.set(0, 0, canvasWidth, canvasHeight);

            float scale = RectFitUtil.centerCrop(bitmap.getWidth(), bitmap.getHeight(),
                    viewBounds.width(), viewBounds.height(), contentBounds, fitBounds);

            // scaledBounds is contentBounds divided by the returned scale. For example, scale 2
            // and contentBounds (100,0,300,200) give (50,0,150,100).
            scaledBounds.set((int)(contentBounds.left / scale), (int)(contentBounds.top / scale),
                    (int)(contentBounds.right / scale), (int)(contentBounds.bottom / scale));

            return fitBounds;
        } else {
            return null;
        }
    }

    @Override
    public void drawInWorld(@NonNull Canvas canvas, Rect visibleBounds, float scale) {
        int backgroundType = patch.getBackgroundType();
        if(backgroundType == 0) {
            backgroundPaint.setColor(patch.getBackgroundColor());
            patch.mapBoundInOtherWorld(visibleBounds, scale, viewBounds);
            canvas.drawRect(viewBounds, backgroundPaint);
        } else if(backgroundType == 1) {
            BitmapDrawable backgroundBitmapDrawable = patch.getBackgroundBitmapDrawable();
            if(backgroundBitmapDrawable != null) {
                patch.mapBoundInOtherWorld(visibleBounds, scale, viewBounds);
                // When tiling repeats, the drawable is laid out in unscaled patch units and the
                // canvas scale enlarges it, so tiles stay in proportion to the patch. The clip
                // keeps them inside the mapped rectangle. The +1 covers the int truncation: a
                // width of 301 at scale 2 gives (int)(150.5+1) = 151, which scales back to 302.
                if(backgroundBitmapDrawable.getTileModeX() == Shader.TileMode.REPEAT ||
                        backgroundBitmapDrawable.getTileModeY() == Shader.TileMode.REPEAT) {
                    canvas.save();
                    canvas.clipRect(viewBounds);
                    canvas.translate(viewBounds.left, viewBounds.top);
                    canvas.scale(scale, scale);
                    backgroundBitmapDrawable.setBounds(new Rect(0, 0, (int)(viewBounds.width() / scale + 1.0f),
                            (int)(viewBounds.height() / scale + 1.0f)));
                    backgroundBitmapDrawable.draw(canvas);
                    canvas.restore();
                } else {
                    // Without tiling, the drawable is simply stretched over the mapped rectangle.
                    backgroundBitmapDrawable.setBounds(viewBounds);
                    backgroundBitmapDrawable.draw(canvas);
                }
            }
        } else if(backgroundType == 2) {
            // The base class renders draw into a bitmap and stretches it over the mapped
            // rectangle.
            super.drawInWorld(canvas, visibleBounds, scale);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int backgroundType = patch.getBackgroundType();
        if(backgroundType == 0) {
            canvas.drawColor(patch.getBackgroundColor());
        } else if(backgroundType == 1) {
            BitmapDrawable drawable = patch.getBackgroundBitmapDrawable();
            if(drawable != null) {
                // For type 1, computeBounds always returns the full canvas rectangle.
                drawable.setBounds(computeBounds(canvas.getWidth(), canvas.getHeight()));
                drawable.draw(canvas);
            }
        } else if(backgroundType == 2) {
            Bitmap bitmap = patch.getBackgroundPhoto();
            Rect photoBounds = computeBounds(canvas.getWidth(), canvas.getHeight());
            // Null means the photo is missing or recycled, so a null bitmap never reaches
            // drawBitmap.
            if(photoBounds != null) {
                canvas.drawBitmap(bitmap, null, photoBounds, bitmapPaint);
            }
        }
    }
}
