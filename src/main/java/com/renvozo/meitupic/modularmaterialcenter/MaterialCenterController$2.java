package com.renvozo.meitupic.modularmaterialcenter;

import android.widget.ImageView;

import com.renvozo.library.uxkit.util.image.ImageLoadHelper;

/**
 * Image loader that forwards every request to the controller's displayImage with the flag fixed to
 * true.
 */
class MaterialCenterController$2 implements ImageLoadHelper.ImageLoader {
    final MaterialCenterController controller;

    MaterialCenterController$2(final MaterialCenterController controller) {
        this.controller = controller;
    }

    @Override
    public void loadImage(final String s, final ImageView imageView) {
        this.controller.displayImage(s, imageView, true);
    }
}
