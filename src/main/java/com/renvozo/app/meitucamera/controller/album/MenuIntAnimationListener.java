/*
 * Forwards each frame of a ValueAnimator to BottomMenuController.onIntAnimationUpdate. It passes
 * three ints captured when the listener was made, unchanged on every frame, together with the
 * animator that carries the current value.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.animation.ValueAnimator;

final class MenuIntAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    private final BottomMenuController controller;
    private final int first;
    private final int second;
    private final int third;
    
    private MenuIntAnimationListener(BottomMenuController controller, int first, int second, int third) {
        this.controller = controller;
        this.first = first;
        this.second = second;
        this.third = third;
    }
    
    /**
     * Only way to obtain an instance; the result is typed as the listener interface for
     * addUpdateListener.
     */
    public static ValueAnimator.AnimatorUpdateListener create(BottomMenuController controller,
                                                              int first, int second, int third) {
        return new MenuIntAnimationListener(controller, first, second, third);
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        controller.onIntAnimationUpdate(first, second, third, animation);
    }
}
