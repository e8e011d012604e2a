/*
 * Slides a view down into place by animating translationY from minus its height to 0. When the
 * view has not been measured, the parent's height is used instead. When no update listeners have
 * been recorded, it also makes the view visible on every animation update.
 */
package com.renvozo.business.ads.core.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * FadeInDownAnimator
 *
 */
final class FadeInDownAnimator extends AnimatorBase {
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    protected ObjectAnimator createAnimator(final View view) {
        // Example: a view 300 px tall starts 300 px above its resting position and moves down to
        // 0.
        int height = view.getHeight();
        if (height == 0) {
            // 子View的Height可能为0，取上级ViewGroup的Height兼容
            if (DEBUG) {
                LogUtils.i("FadeInDownAnimator", "FadeInDownAnimator newAnimator view.Height == 0 ");
            }
            // The cast assumes the parent is a ViewGroup. If there is no parent, or the parent is
            // also 0 tall, the start offset is 0 and the view does not move.
            ViewGroup viewParent = (ViewGroup) view.getParent();
            if (viewParent != null) {
                height = viewParent.getHeight();
                if (DEBUG) {
                    LogUtils.i("FadeInDownAnimator", "FadeInDownAnimator newAnimator viewParent Height : " + height);
                }
            }
        }
        if (DEBUG) {
            LogUtils.i("FadeInDownAnimator", "FadeInDownAnimator newAnimator view.Height : " + height);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -height, 0f);

        // Visibility is set on each update, not only the first, which keeps the view shown while
        // it slides.
        if (CollectionUtils.isEmptyList(getUpdateListeners())) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
        }
        return animator;
    }
}
