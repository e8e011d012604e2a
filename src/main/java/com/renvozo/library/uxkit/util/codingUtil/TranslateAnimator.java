/*
 * Builds a ValueAnimator from 0 to 1 that moves a TransformTarget by a fixed (dx, dy) in steps,
 * redrawing the view each frame. endWith(), which ScaleAnimator shares, registers the animator on
 * the target so reset() and finish() can reach it, and commits the target whenever the animator
 * ends, cancelled or not.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Animates a target by a given translation, redrawing the view each frame and committing the
 * target at the end.
 */
public class TranslateAnimator {

    private final TransformTarget target;
    private final View view;
    /**
     * The total move; zero until translateTo is called, in which case the animation moves nothing.
     */
    private float dx;
    private float dy;

    public TranslateAnimator(@NonNull TransformTarget target, @NonNull View view) {
        this.target = target;
        this.view = view;
    }

    public TranslateAnimator translateTo(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
        return this;
    }

    public ValueAnimator create(@Nullable Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Fraction already applied; each frame moves only by the new part, so the total is
            // exactly (dx, dy) whatever the frame timing. Fractions 0.3 then 0.7 apply 0.3 dx,
            // then 0.4 dx.
            private float done;

            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (Float) a.getAnimatedValue();
                target.translate(dx * (f - done), dy * (f - done));
                done = f;
                view.invalidate();
            }
        });
        endWith(animator, target, listener);
        return animator;
    }

    /** The target holds the animator while it runs and is committed when it ends. */
    static void endWith(ValueAnimator animator, final TransformTarget target,
            @Nullable Animator.AnimatorListener listener) {
        // Replaces any animator already stored, without cancelling it.
        target.runningAnimator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // Clears the slot only if no newer animator has taken it since.
                if (target.runningAnimator == a) {
                    target.runningAnimator = null;
                }
                // Runs on cancel as well as on a normal end, since ValueAnimator.cancel() also
                // reports onAnimationEnd.
                target.commit();
            }
        });
        if (listener != null) {
            // Added after the commit listener, so the caller hears about the end after the commit.
            animator.addListener(listener);
        }
    }
}
