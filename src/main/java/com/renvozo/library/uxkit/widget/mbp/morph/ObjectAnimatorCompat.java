package com.renvozo.library.uxkit.widget.mbp.morph;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.os.Build;

/**
 * A Compat {@link ObjectAnimator} that animates two float properties along a {@link Path}.
 */
public class ObjectAnimatorCompat {

    /**
     * Creates an ObjectAnimator using a Path. On Lollipop and above the platform implementation is used,
     * otherwise the Path is sampled into separate x and y value arrays.
     *
     * @param target The object whose property is to be animated. This object should have a public method on it
     *               called <code>setName()</code>, where <code>name</code> is
     *               the value of the <code>propertyName</code> parameter.
     * @param xPropertyName The name of the property being animated as the x coordinate of the Path.
     * @param yPropertyName The name of the property being animated as the y coordinate of the Path.
     * @param path The Path along which movement should be interpolated.
     */
    public static ObjectAnimator createPathAnimator(Object target, String xPropertyName, String yPropertyName, Path path) {
        // The branch keeps the API 21 ofFloat(Path) overload out of reach on older devices, where
        // calling it would fail with a missing method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return NativePathAnimator.createPathAnimator(target, xPropertyName, yPropertyName, path);
        } else {
            // Below Lollipop the path is pre-sampled, so movement is linear between the sampled
            // points rather than following exact curves.
            return PathPropertyAnimator.createPathAnimator(target, xPropertyName, yPropertyName, path);
        }
    }
}
