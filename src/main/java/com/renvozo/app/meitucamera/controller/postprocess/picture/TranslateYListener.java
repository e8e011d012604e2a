/*
 * Update listener that moves panel.bottomMenu vertically on each animation frame. With expanded
 * true, translationY is offset × (1 − v); otherwise it is offset × v. For offset 960 at v = 0.25,
 * that gives 720 or 240 px. The view is checked for null on every frame, so the animation runs
 * with no visible effect while the menu is unbound.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.animation.ValueAnimator;

final class TranslateYListener implements ValueAnimator.AnimatorUpdateListener {

    private final BottomMenuPanel panel;
    private final boolean expanded;
    private final int offset;

    private TranslateYListener(BottomMenuPanel panel, boolean expanded, int offset) {
        this.panel = panel;
        this.expanded = expanded;
        this.offset = offset;
    }

    public static ValueAnimator.AnimatorUpdateListener create(BottomMenuPanel panel, boolean expanded, int offset) {
        return new TranslateYListener(panel, expanded, offset);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();
        if (panel.bottomMenu != null) {
            if (expanded) {
                panel.bottomMenu.setTranslationY(offset * (1 - v));
            } else {
                panel.bottomMenu.setTranslationY(offset * v);
            }
        }
    }
}
