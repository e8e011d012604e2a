/*
 * Builds entrance animators by name and starts them immediately. A fixed map links each of the six
 * supported names to an AnimatorBase subclass. createAnimator looks up the class, gets an instance
 * from AnimatorProvider and runs init2 on the view. It then applies the duration, delay, listeners
 * and an accelerate-decelerate interpolator, and starts the animator. An unknown name throws an
 * IllegalArgumentException rather than falling back to another animation.
 */
package com.renvozo.business.ads.core.animation;

import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 动画工厂类
 *
 */
final class AnimatorFactory {
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Name-to-class table filled once in the static block below and only read afterwards.
     */
    private static final Map<String, Class<? extends AnimatorBase>> animatorMap = new HashMap<>();

    static {
        animatorMap.put("fade_in", FadeInAnimator.class);
        animatorMap.put("fade_out", FadeOutAnimator.class);
        animatorMap.put("fade_in_down", FadeInDownAnimator.class);
        animatorMap.put("fade_in_up", FadeInUpAnimator.class);
        animatorMap.put("fade_in_left", FadeInLeftAnimator.class);
        animatorMap.put("fade_in_right", FadeInRightAnimator.class);
    }

    /**
     * @param view          广告View
     * @param name          动画名称
     * @param duration      动画时长
     * @param delay         开始播放动画前的延时
     * @param listener      监听器
     * @param updateListner 更新监听器
     * @return 播放后的动画
     */
    static AnimatorBase createAnimator(final View view, String name, long duration, long delay, AnimatorListener listener, AnimatorUpdateListener updateListner) {
        // A null view or a null instance from the provider yields null, and nothing is started.
        if (view == null) {
            return null;
        }
        Class<? extends AnimatorBase> animatorClass = animatorMap.get(name);
        if (animatorClass == null) {
            throw new IllegalArgumentException("Unsupport animator name!");
        }
        AnimatorBase animator = AnimatorProvider.getInstance().get(animatorClass);
        if (animator == null) {
            return null;
        }
        // Must run before the setters below, because they need the ObjectAnimator that init2
        // creates.
        animator.init2(view);
        if (DEBUG) {
            LogUtils.i("Animators", "[load] duration : " + duration + ", name : " + name + ", delay : " + delay);
        }
        // Zero means no override: duration keeps the instance's value, 500 ms on a new one, and no
        // start delay is set.
        if (duration != 0) {
            animator.setDuration(duration);
        }
        if (delay != 0) {
            animator.setStartDelay(delay);
        }
        if (listener != null) {
            animator.addListener(listener);
        }
        if (updateListner != null) {
            animator.addUpdateListener(updateListner);
        }
        // The interpolator is set on every call, so callers cannot choose another one through this
        // method.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        if (DEBUG) {
            LogUtils.i("Animators", "animator.start");
        }
        return animator;
    }

    /**
     * Default duration and no delay: passing 0 for both skips the overrides in the full version.
     */
    static AnimatorBase createAnimator(View view, String name, AnimatorListener listener, AnimatorUpdateListener updateListener) {
        return createAnimator(view, name, 0, 0, listener, updateListener);
    }
}
