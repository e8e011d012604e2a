/*
 * Builds an entrance animation that slides a view upward from one height below its laid-out
 * position into place. When the view reports zero height, the parent's height is used as the slide
 * distance. A visibility listener is added only when the base class has no update listeners
 * registered.
 */
package com.renvozo.business.ads.core.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 从下到上方向入场动画
 */
final class FadeInUpAnimator extends AnimatorBase {
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    protected ObjectAnimator createAnimator(final View view) {
        int viewHeight = view.getHeight();
        // Zero height means the view has not been measured yet. For example, a child of height 0
        // inside a parent of height 400 slides from 400 to 0; with no parent the distance stays 0
        // and the view does not move.
        if (viewHeight == 0) {
            if (DEBUG) {
                LogUtils.debug("FadeInUpAnimator",
                        "FadeInDownAnimator newAnimator view.Height == 0 ");
            }
            ViewGroup viewParent = (ViewGroup) view.getParent();
            if (viewParent != null) {
                viewHeight = viewParent.getHeight();
                if (DEBUG) {
                    LogUtils.debug("FadeInUpAnimator",
                            "FadeInDownAnimator newAnimator viewParent Height : "
                                    + viewHeight);
                }
            }
        }
        if (DEBUG) {
            LogUtils.debug("FadeInUpAnimator",
                    "FadeInUpAnimator newAnimator view.Height : "
                            + viewHeight);
        }
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(view, "translationY", viewHeight, 0);
        if (CollectionUtils.isEmptyList(getUpdateListeners())) {
            animator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Sets the view visible on every frame, so a view hidden before the animation
                    // shows once the animation starts.
                    view.setVisibility(View.VISIBLE);
                }
            });
        }
        return animator;
    }
}
