/*
 * Gives AnimatorBase an ObjectAnimator on the view's alpha property, going from fully opaque to
 * transparent; no duration is set here.
 */
package com.renvozo.business.ads.core.animation;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * FadeOutAnimator：透明度从 1 到 0。
 */
final class FadeOutAnimator extends AnimatorBase {

    @Override
    protected ObjectAnimator createAnimator(final View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
    }
}
