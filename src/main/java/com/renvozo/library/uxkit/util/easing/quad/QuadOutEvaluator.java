/*
 * Quadratic ease-out: the value moves by changeValue times t(2 - t), with t the time fraction, so
 * it starts fast and reaches 75% of the change halfway through.
 */
package com.renvozo.library.uxkit.util.easing.quad;

import com.renvozo.library.uxkit.util.easing.EasingEvaluator;

/**
 * @className 二次方缓出缓动动画
 */
public class QuadOutEvaluator extends EasingEvaluator {

    public QuadOutEvaluator(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float currentTime, float startValue, float changeValue, float duration) {
        currentTime /= duration;
        return -changeValue * currentTime  * (currentTime - 2) + startValue;
    }
}
