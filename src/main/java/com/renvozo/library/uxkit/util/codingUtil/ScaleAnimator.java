/*
 * Builds a ValueAnimator that takes a TransformTarget's matrix from its current scale to a chosen
 * one, pivoting on the target's state centre and redrawing the view each frame. Through
 * TranslateAnimator.endWith it registers the animator on the target and commits the target when
 * the animator ends.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Animates a target's scale to a given value, redrawing the view each frame and committing the
 * target at the end.
 */
public class ScaleAnimator {

    private final TransformTarget target;
    private final View view;
    /**
     * Defaults to 1, so create() without scaleTo() animates back to unit scale.
     */
    private float toScale = 1f;

    public ScaleAnimator(@NonNull TransformTarget target, @NonNull View view) {
        this.target = target;
        this.view = view;
    }

    public ScaleAnimator scaleTo(float scale) {
        toScale = scale;
        return this;
    }

    public ValueAnimator create(@Nullable Animator.AnimatorListener listener) {
        // The start value is read when create() is called, not when the animator starts.
        ValueAnimator animator = ValueAnimator.ofFloat(MatrixUtils.getScale(target.matrix), toScale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float current = MatrixUtils.getScale(target.matrix);
                // Dividing by the scale read this frame brings the matrix to the animated value
                // directly, without accumulating factors: at current scale 2 and animated value
                // 1.5 the factor is 0.75.
                target.scale((Float) a.getAnimatedValue() / current);
                view.invalidate();
            }
        });
        TranslateAnimator.endWith(animator, target, listener);
        return animator;
    }
}
