/*
 * Adapts the image-loading helper's two-argument interface to MaterialCenterController.loadImage.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.widget.ImageView;

import com.renvozo.library.uxkit.util.image.ImageLoadHelper;

/**
 * Image loader that forwards every request to the controller's five-argument loadImage with the
 * flags false, true, false fixed.
 */
class BannerImageLoader implements ImageLoadHelper.ImageLoader {
    /**
     * All requests go through this controller.
     */
    final MaterialCenterController controller;

    BannerImageLoader(final MaterialCenterController controller) {
        this.controller = controller;
    }

    @Override
    public void loadImage(final String url, final ImageView imageView) {
        // Every URL is loaded with the same three flags; nothing in the request changes them.
        this.controller.loadImage(url, imageView, false, true, false);
    }
}
