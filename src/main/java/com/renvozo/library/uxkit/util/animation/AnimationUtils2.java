/*
 * Loads a view animation by resource id, starts it on a view and ties visibility to the mode:
 * MODE_SHOW makes the view visible, MODE_HIDE sets it GONE when the animation ends, other modes
 * leave visibility alone. The delayed overloads schedule the same call through the view's queue or
 * a Handler. The Handler form keeps its runnable in an AnimationCallback, so a new request cancels
 * a pending one. animateIn and animateOut return delay plus duration, the time at which the view
 * settles.
 */
package com.renvozo.library.uxkit.util.animation;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 播放 View 动画并在开始或结束时切换可见性。
 * 模式：{@link #MODE_SHOW} 开始前设为可见，{@link #MODE_HIDE} 结束后设为 GONE。
 */
public class AnimationUtils2 {

    public static final int MODE_HIDE = 1;
    public static final int MODE_SHOW = 2;

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * @return 动画时长（毫秒）
     */
    public static long startAnimation(final View view, int animId, final int mode, final AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
        // The wrapper applies visibility before calling the optional listener, so a listener sees
        // the final state in onAnimationEnd.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (mode == MODE_SHOW) {
                    view.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (mode == MODE_HIDE) {
                    view.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        // Set here as well, so the view is visible from the moment startAnimation is called and
        // not only once onAnimationStart arrives.
        if (mode == MODE_SHOW) {
            view.setVisibility(View.VISIBLE);
        }
        // Cancels any animation still running on the view before the new one starts.
        view.clearAnimation();
        view.startAnimation(animation);
        // Only the loaded duration is returned; start offsets and repeats are not added.
        return animation.getDuration();
    }

    /**
     * 延迟 delay 毫秒后播放。
     */
    public static void startAnimation(final View view, final int animId, final int mode,
                                      final AnimationListener listener, long delay) {
        // The request goes to the view's message queue and no handle is kept, so these calls never
        // cancel each other.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation(view, animId, mode, listener);
            }
        }, delay);
    }

    /**
     * 通过 handler 延迟播放；同一个 callback 上尚未开始的播放被取消。
     */
    public static void startAnimation(final View view, final int animId, final int mode,
                                      final AnimationListener listener, AnimationCallback callback,
                                      Handler handler, long delay) {
        // callback must not be null; a runnable still pending on it is removed first, so two calls
        // within the delay play only the second.
        if (callback.pending != null) {
            handler.removeCallbacks(callback.pending);
        }
        callback.pending = new Runnable() {
            @Override
            public void run() {
                startAnimation(view, animId, mode, listener);
            }
        };
        // pending stays set after the runnable has run; removing an already-run runnable later
        // does nothing.
        handler.postDelayed(callback.pending, delay);
    }

    public static void playAnimation(View view, int animId, int mode, AnimationListener listener, long delay) {
        startAnimation(view, animId, mode, listener, delay);
    }

    public static void showWithAnimation(View view, int animId, long delay) {
        startAnimation(view, animId, MODE_SHOW, null, delay);
    }

    public static void hideWithAnimation(View view, int animId, long delay) {
        startAnimation(view, animId, MODE_HIDE, null, delay);
    }

    /**
     * 隐藏：播放动画后设为 GONE。
     *
     * @return 延迟与动画时长之和
     */
    public static long animateIn(View view, int animId, long delay) {
        // Uses MODE_HIDE, so the view ends GONE; e.g. a delay of 100 and a 300 ms animation return
        // 400.
        return delay + play(view, animId, MODE_HIDE, delay);
    }

    /**
     * 显示：设为可见并播放动画。
     *
     * @return 延迟与动画时长之和
     */
    public static long animateOut(View view, int animId, long delay) {
        // Uses MODE_SHOW, so the view ends visible; the sum tells callers when the animation
        // finishes.
        return delay + play(view, animId, MODE_SHOW, delay);
    }

    private static long play(View view, int animId, int mode, long delay) {
        // Loads the animation now only to read its duration; the delayed call loads its own copy
        // later.
        long duration = AnimationUtils.loadAnimation(view.getContext(), animId).getDuration();
        startAnimation(view, animId, mode, null, delay);
        return duration;
    }
}
