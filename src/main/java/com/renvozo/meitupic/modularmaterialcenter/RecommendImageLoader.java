/*
 * Adapts the controller's image display to the image-load helper's loader interface, so anything
 * given this loader draws through the controller with the third argument fixed to true.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.widget.ImageView;

import com.renvozo.library.uxkit.util.image.ImageLoadHelper;

/**
 * Image loader that forwards every request to the controller's displayImage with the flag fixed to
 * true.
 */
class RecommendImageLoader implements ImageLoadHelper.ImageLoader {
    final MaterialCenterController controller;

    RecommendImageLoader(final MaterialCenterController controller) {
        this.controller = controller;
    }

    @Override
    public void loadImage(final String url, final ImageView imageView) {
        this.controller.displayImage(url, imageView, true);
    }
}
