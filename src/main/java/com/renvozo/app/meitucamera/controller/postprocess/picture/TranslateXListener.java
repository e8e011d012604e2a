/*
 * Update listener that moves panel.rightMenu sideways on each animation frame. The fraction v runs
 * from 0 to 1. With expanded true, translationX is offset × (1 − v), going from offset to 0;
 * otherwise it is offset × v, going from 0 to offset. For offset 140 at v = 0.25, that gives 105
 * or 35. rightMenu is not null-checked; animateRightMenu creates this listener only when the view
 * is bound.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.animation.ValueAnimator;

final class TranslateXListener implements ValueAnimator.AnimatorUpdateListener {

    private final BottomMenuPanel panel;
    private final boolean expanded;
    private final int offset;

    private TranslateXListener(BottomMenuPanel panel, boolean expanded, int offset) {
        this.panel = panel;
        this.expanded = expanded;
        this.offset = offset;
    }

    public static ValueAnimator.AnimatorUpdateListener create(BottomMenuPanel panel, boolean expanded, int offset) {
        return new TranslateXListener(panel, expanded, offset);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();
        if (expanded) {
            panel.rightMenu.setTranslationX(offset * (1 - v));
        } else {
            panel.rightMenu.setTranslationX(offset * v);
        }
    }
}
