/*
 * Forwards each frame of a ValueAnimator to BottomMenuController.onFlagAnimationUpdate. It passes
 * along a boolean and two ints that were fixed when the listener was made, together with the
 * running animator.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.animation.ValueAnimator;

final class MenuFlagAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    private final BottomMenuController controller;
    private final boolean flag;
    private final int second;
    private final int third;
    
    private MenuFlagAnimationListener(BottomMenuController controller, boolean flag, int second, int third) {
        this.controller = controller;
        this.flag = flag;
        this.second = second;
        this.third = third;
    }
    
    /**
     * Returns the interface type so callers can hand it straight to addUpdateListener; the
     * constructor stays private, so this is the only way to build one.
     */
    public static ValueAnimator.AnimatorUpdateListener create(BottomMenuController controller,
                                                              boolean flag, int second, int third) {
        return new MenuFlagAnimationListener(controller, flag, second, third);
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        controller.onFlagAnimationUpdate(flag, second, third, animation);
    }
}
