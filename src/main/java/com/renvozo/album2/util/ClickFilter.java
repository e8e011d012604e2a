/*
 * Every call, fast or not, stores its time in one shared static, so rapid taps keep restarting the
 * window.
 */
package com.renvozo.album2.util;

/**
 * Drops a click that follows the previous one within 500 ms.
 */
public class ClickFilter {
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
