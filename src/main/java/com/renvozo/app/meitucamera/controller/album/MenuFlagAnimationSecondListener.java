/*
 * Forwards each frame of a ValueAnimator to BottomMenuController.onSecondFlagAnimationUpdate. It
 * passes a boolean and two ints captured at creation, plus the animator, so the controller can
 * read the current animated value.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.animation.ValueAnimator;

final class MenuFlagAnimationSecondListener implements ValueAnimator.AnimatorUpdateListener {
    private final BottomMenuController controller;
    private final boolean flag;
    private final int second;
    private final int third;
    
    private MenuFlagAnimationSecondListener(BottomMenuController controller, boolean flag, int second, int third) {
        this.controller = controller;
        this.flag = flag;
        this.second = second;
        this.third = third;
    }
    
    /**
     * Only entry point for building the listener; three listeners share this shape and differ only
     * in which controller method they call.
     */
    public static ValueAnimator.AnimatorUpdateListener create(BottomMenuController controller,
                                                              boolean flag, int second, int third) {
        return new MenuFlagAnimationSecondListener(controller, flag, second, third);
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        controller.onSecondFlagAnimationUpdate(flag, second, third, animation);
    }
}
