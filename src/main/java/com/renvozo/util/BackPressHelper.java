/*
 * Each method forwards to TransitionHelper unchanged: initPageState passes its arguments to
 * setupTransition, isBackBlocked is true exactly while isAnimating is, and handleBackPress returns
 * whatever performExitTransition returns.
 */
package com.renvozo.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Back handling of a page opened with a shared-element transition, as {@link TransitionHelper}.
 */
public class BackPressHelper {

    public static void initPageState(Activity activity, Intent intent, TransitionHelper.TransitionListener listener) {
        TransitionHelper.setupTransition(activity, intent, listener);
    }

    public static boolean isBackBlocked() {
        return TransitionHelper.isAnimating();
    }

    public static boolean handleBackPress(Activity activity, View sharedView, Intent intent) {
        return TransitionHelper.performExitTransition(activity, sharedView, intent);
    }
}
