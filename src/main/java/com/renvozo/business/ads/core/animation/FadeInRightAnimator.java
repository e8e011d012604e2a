/*
 * Slides a view in from the right by animating translationX from its width down to 0. When no
 * update listeners have been recorded, it also adds one that makes the view visible on the first
 * update.
 */
package com.renvozo.business.ads.core.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * FadeInRightAnimator
 *
 */
final class FadeInRightAnimator extends AnimatorBase {
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    protected ObjectAnimator createAnimator(final View view) {
        final int width = view.getWidth();
        // Example: a view 720 px wide starts at 720, off to the right, and moves to 0. The width
        // is read when the animator is created.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", width, 0f);

        if (CollectionUtils.isEmptyList(getUpdateListeners())) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    if (DEBUG) {
                        LogUtils.i("FadeInRightAnimator", "FadeInRightAnimator cVal:" + cVal);
                    }
                    // The values run from width down to 0, so this check passes on the first
                    // update and visibility is set only once.
                    if (cVal <= width && view.getVisibility() != View.VISIBLE) {
                        if (DEBUG) {
                            LogUtils.i("FadeInRightAnimator", "FadeInRightAnimator view.setVisibility(View.VISIBLE)");
                        }
                        view.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
        return animator;
    }
}
