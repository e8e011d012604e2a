/*
 * Throttles calls across the process with a single static timestamp shared by every caller.
 */
package com.renvozo.feedback.util;

public class RequestThrottle {
    private static long lastCallTime = 0;

    /**
     * 距离上次调用的时间差是否小于指定时差
     *
     * @param minInterval 最小时间间隔（毫秒）
     * @return 小于指定时差时返回 true，否则记录本次调用时间并返回 false
     */
    public static boolean isTooSoon(final int minInterval) {
        // The class lock makes reading, comparing and updating lastCallTime one atomic step across
        // threads.
        synchronized (RequestThrottle.class) {
            final long now = System.currentTimeMillis();
            // With minInterval 500, a pass at 1000 and a call at 1300 give 300, which is too soon,
            // and the time is not updated. A call at 1600 then measures 600 from 1000 and passes.
            final long intervalFromLastCall = Math.abs(now - lastCallTime);
            final boolean tooSoon = (intervalFromLastCall < minInterval);
            if (!tooSoon) {
                lastCallTime = now;
            }

            return tooSoon;
        }
    }
}
