/*
 * Base class for easing curves used as an animator TypeEvaluator. evaluate turns the animation
 * fraction into elapsed time, a start value and a change, asks the subclass's calculate for the
 * eased value and reports each step to the update listeners. Subclasses supply only calculate,
 * since interpolate is final.
 */
package com.renvozo.library.uxkit.util.easing;

import android.animation.TypeEvaluator;

import java.util.ArrayList;

/**
 * @className 缓动动画抽象类
 */
public abstract class EasingEvaluator implements TypeEvaluator<Number> {

    private ArrayList<UpdateListener> listeners = new ArrayList<>();
    protected float duration;

    public EasingEvaluator(float duration) {
        this.duration = duration;
    }

    /**
     * 缓动动画更新 CallBack
     */
    public interface UpdateListener {
        void onUpdate(float currentTime, float value, float startValue, float changeValue, float duration);
    }

    /**
     * 重写的更新方法
     *
     * @param currentTime 当前时间, 由动画进度乘以持续时间得到
     * @param startValue startValue + changeValue 为预期的缓动量
     * @param changeValue startValue + changeValue 为预期的缓动量
     * @param duration 持续时间
     * @return 缓动后的Value
     */
    public abstract Float calculate(float currentTime, float startValue, float changeValue, float duration);

    public final Float interpolate(float fraction, Number startValue, Number endValue) {
        // Example: fraction 0.25 with duration 400 gives currentTime 100, and going from 10 to 50
        // gives start 10 and changeValue 40. The shown curves divide currentTime by duration
        // again, so duration only needs to be non-zero.
        float currentTime = fraction * duration;
        float start = startValue.floatValue();
        float changeValue = endValue.floatValue() - start;

        float value = calculate(currentTime, start, changeValue, duration);

        for (UpdateListener updateListener : listeners) {
            updateListener.onUpdate(currentTime, value, start, changeValue, duration);
        }
        return value;
    }

    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        return interpolate(fraction, startValue, endValue);
    }
}
