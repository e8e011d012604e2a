/*
 * Loads an ad image and, once it arrives, crops a 7:5 region from it, rotates that region a
 * quarter turn and shows the result stretched over the ImageView. The loader delivers a Drawable,
 * which is turned into a Bitmap before the crop is measured. On a load failure the presenter is
 * told through onLoadImage and then onRecycle, in that order.
 */
package com.renvozo.business.ads.core.render.adjust.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.renvozo.business.ads.core.render.ImageAdjust;
import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.cache.image.BitmapUtils;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 根据7:5比例调整图片view比例
 */
@SuppressWarnings("rawtypes")
public class Ratio7To5ImageAdjust implements ImageAdjust {
    private static final boolean DEBUG = LogUtils.DEBUG;

    @Override
    public void adjustImage(final ViewContainer displayView, final Presenter controlStrategy, final ImageView imageView, final String url) {
        if (DEBUG) {
            LogUtils.d("Ratio7To5ImageAdjust", "adjustImage() called with: displayView = [" + displayView + "], controlStrategy = [" + controlStrategy + "], imageView = [" + imageView + "], imageUrl = [" + url + "]");
        }
        ImageLoader.load(imageView, url, false, false, new ImageCallbacks.ImageLoadListener() {
            @Override
            public void onLoadingComplete(Drawable drawable) {
                if (DEBUG) {
                    LogUtils.d("Ratio7To5ImageAdjust", "[generator] DfpInterstitialGenerator loadImage\n"
                            + "imageUrl :" + url + "\n" + "baseBitmapDrawable : " + drawable);
                }
                // A null drawable ends the callback without touching the view or calling the
                // presenter, so neither the success nor the failure handling runs.
                if (drawable == null) {
                    return;
                }
                Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
                final int imgWidth = bitmap.getWidth();
                final int imgHeight = bitmap.getHeight();
                // The widest 7:5 crop the image allows, e.g. height 500 gives scale 100 and width
                // 700; an image narrower than 7:5 is limited by its width.
                final float scale = Math.min(imgHeight / 5.0f, imgWidth / 7.0f);

                // A 560x600 image, narrower than 7:5, gives scale min(120, 80) = 80, so
                // scaledWidth is 560 and scaledHeight is 400.
                final int scaledWidth = Math.round(7.0f * scale);
                final int scaledHeight = Math.round(5.0f * scale);
                if (DEBUG) {
                    LogUtils.i("Ratio7To5ImageAdjust", "[generator] DfpInterstitialGenerator bitmap \n"
                            + "imgWidth     : " + imgWidth + "\n"
                            + "imgHeight    : " + imgHeight + "\n"
                            + "scale        : " + scale + "\n"
                            + "scaledWidth  : " + scaledWidth);
                }
                // The crop is taken from the right edge: with a 1000x500 image, offsetX = 1000 -
                // 700 = 300. If the image is narrower than 7:5, offsetX is 0.
                final int offsetX = (imgWidth - scaledWidth);
                if (DEBUG) {
                    LogUtils.i("Ratio7To5ImageAdjust", "[generator] DfpInterstitialGenerator offset "
                            + "offsetX : " + offsetX);
                }
                Matrix matrix = new Matrix();
                // The crop is rotated -90 degrees, so the resulting bitmap is scaledHeight wide and
                // scaledWidth tall, for example 500x700.
                matrix.setRotate(-90);
                // The source rectangle starts at (offsetX, 0) and spans scaledWidth by
                // scaledHeight, so it always begins at the top row and any image height beyond
                // scaledHeight is dropped. The final true asks for filtering while the pixels are
                // rotated.
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, offsetX, 0, scaledWidth, scaledHeight, matrix, true);
                imageView.setImageBitmap(scaledBitmap);
                // FIT_XY stretches the rotated bitmap to the view's bounds whatever its own aspect
                // ratio, so the view's size decides the final shape on screen.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (DEBUG) {
                    LogUtils.e("Ratio7To5ImageAdjust", "[generator] DfpInterstitialGenerator onLoadingComplete "
                            + "ready to adjustment，" + " imageUrl :" + url);
                }
            }

            @Override
            public void onLoadingFailed(Throwable throwable, String imageUrl) {
                if (DEBUG) {
                    LogUtils.e("Ratio7To5ImageAdjust", "[generator] DfpInterstitialGenerator ImageLoader load "
                            + "Failed \nurl : " + url + "\n" + "failReason : " + throwable.toString());
                }
                // The presenter first gets onLoadImage with the original url, then onRecycle on
                // the same display view, on every failure.
                controlStrategy.onLoadImage(displayView, imageView, url);
                controlStrategy.onRecycle(displayView);
            }
        });
    }
}
