/*
 * Quadratic ease-in: the value moves by changeValue times the squared time fraction, so halfway
 * through only 25% of the change is applied.
 */
package com.renvozo.library.uxkit.util.easing.quad;

import com.renvozo.library.uxkit.util.easing.EasingEvaluator;

/**
 * @className 二次方缓入缓动动画
 */
public class QuadInEvaluator extends EasingEvaluator {

    public QuadInEvaluator(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float currentTime, float startValue, float changeValue, float duration) {
        currentTime /= duration;
        return currentTime * changeValue * currentTime + startValue;
    }
}
