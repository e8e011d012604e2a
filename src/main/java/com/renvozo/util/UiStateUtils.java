/*
 * Reports dialogs as suppressed exactly while TransitionHelper's shared transition flag is raised.
 */
package com.renvozo.util;

/**
 * Loading dialogs are held back while a page transition runs.
 */
public class UiStateUtils {

    public static boolean isDialogSuppressed() {
        return TransitionHelper.isAnimating();
    }
}
