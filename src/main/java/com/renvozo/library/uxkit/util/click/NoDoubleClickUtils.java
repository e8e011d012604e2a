/*
 * Delegates to ClickChecker, so it shares one last-click time with every other checker class.
 */
package com.renvozo.library.uxkit.util.click;

/**
 * Ignores a click that follows the previous one too closely, as {@link ClickChecker}.
 */
public class NoDoubleClickUtils {

    public static boolean isFastClick(long intervalMs) {
        return ClickChecker.isFastClick(intervalMs);
    }
}
