/*
 * Builds a platform ObjectAnimator that moves two float properties along a Path's x and y
 * coordinates, using the Path overload of ofFloat that Lollipop added.
 */
package com.renvozo.library.uxkit.widget.mbp.morph;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Path;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class NativePathAnimator {

    public static ObjectAnimator createPathAnimator(Object target, String xPropertyName,
            String yPropertyName, Path path) {
        return ObjectAnimator.ofFloat(target, xPropertyName, yPropertyName, path);
    }
}
