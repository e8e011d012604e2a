/*
 * Keeps one static, synchronized last-accepted time that every caller shares.
 */
package com.renvozo.library.uxkit.util.click;

import android.os.SystemClock;

/**
 * Ignores a click that follows the previous one too closely.
 */
public class ClickChecker {

    private static long lastClick;

    /**
     * @return true when less than intervalMs passed since the last accepted click
     */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks don't move lastClick: with 500 ms and an accepted click at 1000, a click
        // at 1300 is fast and one at 1600 is accepted.
        if (now - lastClick < intervalMs) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
