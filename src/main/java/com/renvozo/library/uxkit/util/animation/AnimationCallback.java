/*
 * Holds the runnable last scheduled by AnimationUtils2's Handler overload, so a new call can
 * cancel it.
 */
package com.renvozo.library.uxkit.util.animation;

/**
 * 一次延迟播放的动画：同一个对象再次使用时，尚未开始的上一次播放会被取消。
 */
public class AnimationCallback {
    Runnable pending;
}
