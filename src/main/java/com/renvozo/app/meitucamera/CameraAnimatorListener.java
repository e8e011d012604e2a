/*
 * Forwards each frame of a ValueAnimator to ActivityCamera.handleAnimationUpdate, together with
 * the activity captured when create built the listener.
 */
package com.renvozo.app.meitucamera;

import android.animation.ValueAnimator;

final class CameraAnimatorListener
        implements ValueAnimator.AnimatorUpdateListener {
    private final ActivityCamera camera;

    private CameraAnimatorListener(ActivityCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        ActivityCamera.handleAnimationUpdate(this.camera, animator);
    }

    public static ValueAnimator.AnimatorUpdateListener create(ActivityCamera camera) {
        return new CameraAnimatorListener(camera);
    }
}
