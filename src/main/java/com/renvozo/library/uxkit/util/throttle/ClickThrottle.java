package com.renvozo.library.uxkit.util.throttle;

/**
 * The timestamps are static, so every caller in the process shares one fast-click window for
 * primary clicks and a separate one for secondary clicks.
 */
public class ClickThrottle {
    private static long lastClickTime = 0;
    private static long lastSecondaryClickTime = 0;

    /**
     * Check if a click event is too frequent (within 500ms).
     * <p>
     * If a consequential click occurs less than 500ms after the previous one, it returns true.
     */
    public static boolean isFastClick() {
        synchronized (ClickThrottle.class) {
            return isFastClickWithin(500);
        }
    }

    /**
     * Check if a click event is too frequent (within the given time period in ms).
     * <p>
     * If a consequential click occurs within the given period (in millis) after the previous one,
     * it returns true.
     *
     * @param withinMS the time period in millis
     */
    public static boolean isFastClickWithin(int withinMS) {
        synchronized (ClickThrottle.class) {
            boolean fastClick = false;

            long now = System.currentTimeMillis();
            // now >= last guards against the clock going backwards. In that case the click counts
            // as not fast, and the stored time is reset.
            if ( now >= lastClickTime && now - lastClickTime < withinMS ) {
                fastClick = true;
            }
            // The timestamp is updated even for a fast click, so a steady stream of clicks 400 ms
            // apart keeps reporting fast with a 500 ms window.
            lastClickTime = now;
            return fastClick;
        }
    }

    /**
     * Check if a click event is too frequent (within the given time period in ms).
     * <p>
     * If a consequential click occurs within the given period (in millis) after the previous one,
     * it returns true.
     *
     * @param withinMS the time period in millis
     */
    public static boolean isFastSecondaryClick(int withinMS) {
        synchronized (ClickThrottle.class) {
            boolean fastClick = false;

            long now = System.currentTimeMillis();
            if ( now >= lastSecondaryClickTime && now - lastSecondaryClickTime < withinMS ) {
                fastClick = true;
            }
            lastSecondaryClickTime = now;
            return fastClick;
        }
    }
}
