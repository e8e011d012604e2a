/*
 * Sets the translationY of every view in the stored array to the animator's current value on each
 * frame. SlideAnimator attaches it to the 0-to-offset slide, and its logic matches
 * SlideInUpdateListener exactly.
 */
package com.renvozo.meitupic.modularembellish.animation;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;

final class SlideOutUpdateListener implements AnimatorUpdateListener {
    private final View[] targetViews;

    private SlideOutUpdateListener(View[] viewArr) {
        this.targetViews = viewArr;
    }

    public static AnimatorUpdateListener create(View[] viewArr) {
        return new SlideOutUpdateListener(viewArr);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        for (View view : this.targetViews) {
            view.setTranslationY(floatValue);
        }
    }
}
