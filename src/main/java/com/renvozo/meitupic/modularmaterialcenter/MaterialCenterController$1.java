package com.renvozo.meitupic.modularmaterialcenter;

import android.widget.ImageView;

import com.renvozo.library.uxkit.util.image.ImageLoadHelper;

/**
 * Image loader that forwards every request to the controller's five-argument loadImage with the
 * flags false, true, false fixed.
 */
class MaterialCenterController$1 implements ImageLoadHelper.ImageLoader {
    final MaterialCenterController controller;

    MaterialCenterController$1(final MaterialCenterController controller) {
        this.controller = controller;
    }

    @Override
    public void loadImage(final String s, final ImageView imageView) {
        this.controller.loadImage(s, imageView, false, true, false);
    }
}
