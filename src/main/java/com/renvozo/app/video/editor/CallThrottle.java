/*
 * Detects repeated calls by comparing the current time with one static timestamp shared by every
 * caller, read and updated under the class lock.
 */
package com.renvozo.app.video.editor;

/**
 * 调用抑制器
 */
public class CallThrottle {

    private static long lastCallTime = 0;

    /**
     * 300毫秒范围内连续调用认为是重复操作
     */
    public static boolean isRepeatedCall() {
        synchronized (CallThrottle.class) {
            return isRepeatedWithin(300);
        }
    }

    public static boolean isRepeatedWithin(int ms) {
        synchronized(CallThrottle.class) {
            final long now = System.currentTimeMillis();
            // The first call is never repeated because the stamp starts at 0, and a clock that
            // moved backwards also counts as not repeated; the stamp is updated on every call.
            boolean repeated = now >= lastCallTime && (now - lastCallTime) < ms;
            lastCallTime = now;
            return repeated;
        }
    }

}
