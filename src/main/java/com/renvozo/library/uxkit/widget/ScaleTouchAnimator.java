/*
 * Scales a view up while it is pressed and back down on release, driven by MotionEvents passed in
 * from a touch handler. ACTION_DOWN grows the view from 1 to scale over 200 ms, and ACTION_UP or
 * ACTION_CANCEL shrinks it from scale back to 1. Every such event cancels both running animators
 * first. The optional listener hears only the start of the grow and the end of the shrink.
 */
package com.renvozo.library.uxkit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * View 触摸放大动画
 */
public class ScaleTouchAnimator {

    /**
     * Shared by every instance; a factor of 2.8 makes the change slow down sharply toward the end.
     */
    public static final TimeInterpolator interpolator = new DecelerateInterpolator(2.8f);

    /**
     * 放大值 最终放大为原来的scale倍
     */
    private float scale = 1.2f;

    private View target;

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private Animator.AnimatorListener listener;

    public ScaleTouchAnimator(View target) {
        this.target = target;
    }

    /**
     * Read on each animation frame, so a change also affects an animation already running.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
    }

    public void onTouch(MotionEvent event) {
        // Actions other than down, up and cancel, such as ACTION_MOVE, are ignored.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // 取消其他的动画效果
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            // Progress from 0 to 1 maps to a size from 1 to scale: at 0.5 with scale 1.2 the view
            // is at 1.1.
            showAnimator = ValueAnimator.ofFloat(0, 1);
            showAnimator.setDuration(200);
            showAnimator.setInterpolator(interpolator);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    target.setScaleX(1 + value * (scale - 1));
                    target.setScaleY(1 + value * (scale - 1));
                }
            });
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }
            });
            showAnimator.start();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // 取消其他的动画效果
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            // Always interpolates from scale rather than the view's current size: at progress 0.25
            // with scale 1.2 the size is 1.2 + 0.25 * -0.2 = 1.15.
            hideAnimator = ValueAnimator.ofFloat(0, 1);
            hideAnimator.setDuration(200);
            hideAnimator.setInterpolator(interpolator);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    target.setScaleX(scale + value * (1 - scale));
                    target.setScaleY(scale + value * (1 - scale));
                }
            });
            // Android calls onAnimationEnd after a cancel as well, so a new touch-down that
            // cancels this shrink still sends onAnimationEnd.
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            });
            hideAnimator.start();
        }
    }

}
