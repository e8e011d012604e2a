/*
 * True exactly while TransitionHelper.isAnimating returns true.
 */
package com.renvozo.util;

/**
 * Loading dialogs are held back while a page transition runs.
 */
public class DialogGuard {

    public static boolean isBlocked() {
        return TransitionHelper.isAnimating();
    }
}
