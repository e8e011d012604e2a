/*
 * A single process-wide stopwatch in seconds, kept in a static field. If markStartTime has not
 * been called, or the start was cleared, getElapsedTime measures from 0 and returns the current
 * seconds value.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.utils.TimeUtils;

/**
 * 计时器助手。
 *
 */
public final class ElapsedTimer {

    private static long startTime;

    public static void markStartTime() {
        startTime = TimeUtils.nowSeconds();
    }

    public static void clearStartTime() {
        startTime = 0;
    }

    /**
     * 获取开始计时到当前消耗的时间。
     *
     * @return 消耗时间长短
     */
    public static long getElapsedTime() {
        return TimeUtils.nowSeconds() - startTime;
    }

}
