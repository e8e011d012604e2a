/*
 * Rate-limits calls across the whole process with one shared timestamp, whatever interval each
 * caller passes.
 */
package com.renvozo.library.uxkit.util.timing;

import android.os.SystemClock;

/**
 * Tells whether a call follows the previous one too closely.
 */
public class CallThrottle {

    private static long lastCall;

    /**
     * @return true when less than intervalMs passed since the last call that was let through
     */
    public static synchronized boolean isTooFrequent(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastCall < intervalMs) {
            return true;
        }
        // Only calls that are let through move the timestamp, e.g. with 500 ms, calls at 1000,
        // 1300 and 1600 return false, true and false.
        lastCall = now;
        return false;
    }
}
