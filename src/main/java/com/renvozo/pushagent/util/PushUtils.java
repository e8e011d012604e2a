/*
 * Static helpers for push handling, kept apart from any instance; the only state is one debounce
 * timestamp, and every caller of isFastDoubleCall shares it.
 */
package com.renvozo.pushagent.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import com.mt.common.util.VersionUtil;
import com.renvozo.library.application.BaseApplication;

import java.util.List;

public class PushUtils {
    /**
     * Zero marks that no earlier call was seen, so the first call is never reported as fast.
     */
    private static long lastCallTime;

    /**
     * True when the previous call came less than interval ms ago; every call is remembered.
     */
    public static synchronized boolean isFastDoubleCall(long interval) {
        // The monotonic clock since boot is used, so changing the device's wall clock cannot shift
        // the debounce.
        long now = SystemClock.elapsedRealtime();
        // Example: interval 500, previous call at 10000, now 10300; 300 is less than 500, so fast.
        // A call at 10600 instead gives 600, not fast.
        boolean fast = lastCallTime != 0 && now - lastCallTime < interval;
        // Stored even when the call is fast, so calls that keep coming less than interval apart
        // keep being reported fast.
        lastCallTime = now;
        return fast;
    }

    /**
     * Whether this app's process is the one the user sees.
     */
    public static boolean isAppActive() {
        ActivityManager manager = (ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null; that case falls through to false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    // Only exact IMPORTANCE_FOREGROUND counts; any other importance of this
                    // process reports inactive.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Whether now (ms) lies between startTime and endTime.
     */
    public static boolean isInTimeRange(long startTime, long endTime) {
        long now = System.currentTimeMillis();
        // Wall-clock time, so the result follows the device clock. Both bounds are inclusive, and
        // a window whose start lies after its end never matches.
        return now >= startTime && now <= endTime;
    }

    public static int getLocalVersionCode(Context context) {
        return VersionUtil.getVersionCode(context);
    }
}
