/*
 * Slides a view in from the left by animating translationX from minus its width to 0. When no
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
 * FadeInLeftAnimator
 *
 */
final class FadeInLeftAnimator extends AnimatorBase {
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    protected ObjectAnimator createAnimator(final View view) {
        final int width = view.getWidth();
        // The width is read once, when the animator is created. Example: a view 720 px wide starts
        // at -720 and ends at 0; a width of 0 gives no movement.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -width, 0f);

        if (CollectionUtils.isEmptyList(getUpdateListeners())) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    if (DEBUG) {
                        LogUtils.i("FadeInLeftAnimator", "FadeInLeftAnimator cVal:" + cVal);
                    }
                    // The values stay between -width and 0, so the absolute value never exceeds
                    // width and the view is made visible on the first update.
                    if (Math.abs(cVal) <= width && view.getVisibility() != View.VISIBLE) {
                        if (DEBUG) {
                            LogUtils.i("FadeInLeftAnimator", "FadeInLeftAnimator view.setVisibility(View.VISIBLE)");
                        }
                        view.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
        return animator;
    }
}
