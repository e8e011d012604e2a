/*
 * Fades a view in by animating its alpha from 0 to 1. When no update listeners have been recorded,
 * it also adds one that makes the view visible on the first frame, because AdsAnimatorAgent hides
 * the view before animating it.
 */
package com.renvozo.business.ads.core.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * FadeInAnimator
 *
 */
final class FadeInAnimator extends AnimatorBase {
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    protected ObjectAnimator createAnimator(final View view) {
        // Alpha runs from fully transparent to fully opaque.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        // init2 calls this before any addUpdateListener call on the same init, so on a new
        // instance the list is empty and the visibility listener is added.
        if (CollectionUtils.isEmptyList(getUpdateListeners())) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    if (DEBUG) {
                        LogUtils.i("FadeInAnimator", "FadeInAnimator cVal:" + cVal);
                    }

                    // The animated values stay between 0 and 1, so this check passes on the first
                    // update and the view becomes visible from its first frame.
                    if (cVal >= 0f && view.getVisibility() != View.VISIBLE) {
                        if (DEBUG) {
                            LogUtils.i("FadeInAnimator", "FadeInAnimator view.setVisibility(View.VISIBLE)");
                        }
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        return animator;
    }
}
