/*
 * Elastic ease-out: the value overshoots the end and swings around it, and the swing halves in
 * size every tenth of the animation until it settles on the end value.
 */
package com.renvozo.library.uxkit.util.easing.elastic;

import com.renvozo.library.uxkit.util.easing.EasingEvaluator;

/**
 * @className 弹簧式缓动动画
 */
public class ElasticEvaluator extends EasingEvaluator {

    public ElasticEvaluator(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float currentTime, float startValue, float changeValue, float duration) {
        float value;
        if (currentTime == 0) {
            value = startValue;
        } else {
            float timeRate = currentTime / duration;
            if (timeRate == 1.0f) {
                value = startValue + changeValue;
            } else {
                float period = duration * 0.3f;
                float s = period / 4;
                // Duration cancels out, so the curve depends only on timeRate, with a period of
                // 0.3 of the run and a phase shift of a quarter period. At timeRate 0.5 the decay
                // factor is 2^-5 and the sine is 0.5, giving the start plus about 1.016 times the
                // change.
                value = changeValue * ((float)Math.pow(2, -10 * timeRate)) * ((float)Math.sin((timeRate * duration - s) * (2 * (float) Math.PI) / period)) + changeValue + startValue;
            }
        }
        return value;
    }
}
