/*
 * Tracks whether an activity's shared-element enter transition is running, in one static flag that
 * UiStateUtils reads to hold back dialogs. setupTransition hooks a listener onto the window's
 * enter transition, which raises the flag on start and clears it on end or cancel;
 * performExitTransition finishes with the reverse transition. Both do nothing below Android 5.0.
 */
package com.renvozo.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.transition.Transition;
import android.view.View;

/**
 * Shared-element enter and exit transition of a page opened from the home screen; while it runs
 * the page ignores back and does not show dialogs.
 */
public class TransitionHelper {

    public interface TransitionListener {
        void onTransitionStart();

        void onTransitionEnd();
    }

    /**
     * One flag for the whole process, shared by every activity; volatile so a read from another
     * thread sees the latest write.
     */
    private static volatile boolean animating;

    public static boolean isTransitionEnabled() {
        return TransitionUtils.isSupported();
    }

    public static boolean isAnimating() {
        return animating;
    }

    /**
     * Follows the activity's shared-element enter transition, if it has one.
     */
    public static void setupTransition(Activity activity, Intent intent, final TransitionListener listener) {
        // Below Android 5.0 no listener is added and isAnimating stays false; the intent argument
        // is not read here.
        if (isTransitionEnabled()) {
            listen(activity, listener);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void listen(Activity activity, final TransitionListener listener) {
        Transition transition = activity.getWindow().getSharedElementEnterTransition();
        // Without a shared-element enter transition nothing is registered, so the flag is never
        // raised for this activity.
        if (transition == null) {
            return;
        }
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition t) {
                animating = true;
                if (listener != null) {
                    listener.onTransitionStart();
                }
            }

            @Override
            public void onTransitionEnd(Transition t) {
                animating = false;
                if (listener != null) {
                    listener.onTransitionEnd();
                }
            }

            @Override
            public void onTransitionCancel(Transition t) {
                // Cancelling clears the flag but does not call the listener, which only hears of a
                // transition that ends normally.
                animating = false;
            }

            @Override
            public void onTransitionPause(Transition t) {
            }

            @Override
            public void onTransitionResume(Transition t) {
            }
        });
    }

    /**
     * Finishes the activity with the reverse shared-element transition.
     *
     * @return false when transitions are not supported, so the caller finishes normally
     */
    public static boolean performExitTransition(Activity activity, View sharedView, Intent intent) {
        if (!isTransitionEnabled()) {
            return false;
        }
        // Runs the reverse shared-element transition before finishing; sharedView and intent are
        // not read.
        activity.finishAfterTransition();
        return true;
    }
}
