/*
 * Base FragmentActivity with a process-wide throttle. Calls pass at most once per interval,
 * tracked by one static timestamp on the elapsed-realtime clock.
 */
package com.renvozo.library.account.activity;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

public class BaseAccountSdkActivity extends FragmentActivity {

    /**
     * Holds the earliest time at which the next call is let through.
     */
    private static long  lastCallTime = 0;

    /**
     * Returns now plus interval once startTime has been reached; otherwise it returns startTime
     * unchanged, which isThrottled reads as blocked.
     */
    public static synchronized long computeNextTime(long interval, long startTime) {
        if(SystemClock.elapsedRealtime() >= startTime) {
            return SystemClock.elapsedRealtime() + interval;
        } else {
            return startTime;
        }
    }

    /**
     * With interval 300, a call at 1000 ms sets the stored time to 1300. A call at 1200 gets 1300
     * back and is throttled, while one at 1300 passes and moves the stored time to 1600.
     */
    public static synchronized boolean isThrottled(long interval) {
        long nextTime = computeNextTime(interval, lastCallTime);
        if(nextTime == lastCallTime) {
            return true;
        } else {
            lastCallTime = nextTime;
            return false;
        }
    }

    //距上次放行不足300ms时返回true
    public static synchronized boolean checkThrottle() {
        return isThrottled(300);
    }
}
