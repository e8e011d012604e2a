package com.renvozo.library.uxkit.util.animation;

/**
 * 同 {@link AnimationCallback}。
 */
public class AnimationHandle extends AnimationCallback {
}
