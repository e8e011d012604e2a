/*
 * Forwards to AnimationUtils2.startAnimation, returning the animation's duration in milliseconds
 * at once while the animation plays.
 */
package com.renvozo.library.uxkit.util.anim;

import android.view.View;

import com.renvozo.library.uxkit.util.animation.AnimationUtils2;

/**
 * Plays a view animation, as {@link AnimationUtils2#startAnimation(View, int, int, AnimationUtils2.AnimationListener)}.
 */
public class AnimationHelper {

    /**
     * Adds no methods, so any Callback is an AnimationUtils2.AnimationListener.
     */
    public interface Callback extends AnimationUtils2.AnimationListener {
    }

    /**
     * @return the animation's duration in milliseconds
     */
    public static long startAnimation(View view, int animId, int mode, Callback callback) {
        return AnimationUtils2.startAnimation(view, animId, mode, callback);
    }
}
