/*
 * Base class for the entrance animators. A subclass supplies one ObjectAnimator for a view, and
 * this class wraps it with chainable setters and a start call. init2 must run first: every method
 * except setDuration goes through checkInitialized and throws without an animator. The duration is
 * held in a field and applied only in start, so it can be set at any time and defaults to 500 ms.
 * Added update listeners are also recorded, so subclasses can tell through getUpdateListeners
 * whether any are present.
 */
package com.renvozo.business.ads.core.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画基础类
 *
 */
abstract class AnimatorBase {
    private ObjectAnimator animator;
    /**
     * Null until the first addUpdateListener call; subclasses test it with
     * CollectionUtils.isEmptyList, which has to accept null.
     */
    private List<ValueAnimator.AnimatorUpdateListener> updateListeners;
    private long duration = 500;
    AnimatorBase setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    AnimatorBase addListener(Animator.AnimatorListener listener) {
        checkInitialized();
        animator.addListener(listener);
        return this;
    }

    /**
     * The listener is recorded in the list and also attached to the animator that init2 has
     * already built.
     */
    AnimatorBase addUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        checkInitialized();
        if (updateListeners == null) {
            updateListeners = new ArrayList<ValueAnimator.AnimatorUpdateListener>();
        }
        updateListeners.add(listener);
        animator.addUpdateListener(listener);
        return this;
    }

    AnimatorBase setInterpolator(Interpolator interpolator) {
        checkInitialized();
        animator.setInterpolator(interpolator);
        return this;
    }

    /**
     * Applies the stored duration just before starting, so a setDuration call made after init2
     * still takes effect.
     */
    void start() {
        checkInitialized();
        animator.setDuration(duration);
        animator.start();
    }

    AnimatorBase setStartDelay(long delay) {
        checkInitialized();
        animator.setStartDelay(delay);
        return this;
    }

    /**
     * Resets the view's transform first, so the new animation starts from neutral alpha, scale,
     * translation and rotation. The animator is then rebuilt, replacing any earlier one.
     */
    AnimatorBase init2(View view) {
        if (view == null) {
            throw new IllegalArgumentException("Animator view is null!");
        }
        resetView(view);
        animator = createAnimator(view);
        return this;
    }

    protected abstract ObjectAnimator createAnimator(View view);

    /**
     * Guards every method that touches the animator; calling one before init2 throws a
     * RuntimeException.
     */
    private void checkInitialized() {
        if (animator == null) {
            throw new RuntimeException("Animator is null, please invoke init(View view) first!");
        }
    }

    List<ValueAnimator.AnimatorUpdateListener> getUpdateListeners() {
        return updateListeners;
    }

    /**
     * Clears any running view animation and restores alpha and scale to 1 and translation and
     * rotation to 0.
     */
    void resetView(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        ViewCompat.setAlpha(view, 1f);
        ViewCompat.setScaleX(view, 1f);
        ViewCompat.setScaleY(view, 1f);
        ViewCompat.setTranslationX(view, 0f);
        ViewCompat.setTranslationY(view, 0f);
        ViewCompat.setRotation(view, 0f);
        ViewCompat.setRotationY(view, 0f);
        ViewCompat.setRotationX(view, 0f);
    }
}
