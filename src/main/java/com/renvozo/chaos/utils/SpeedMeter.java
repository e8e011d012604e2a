/*
 * Collects bytes and milliseconds; once more than the interval (1000 ms by default) has built up,
 * it returns KB/s and resets, otherwise it returns -1.
 */
package com.renvozo.chaos.utils;

public class SpeedMeter {
    private int bytesCount = 0;
    private long elapsedMs = 0;
    private int intervalMs = 1000;

    public SpeedMeter() {
        this(1000);
    }

    public SpeedMeter(int interval) {
        intervalMs = interval;
    }

    public int addSample(int bytes, long elapsed) {
        bytesCount += bytes;
        elapsedMs += elapsed;

        int result = -1;
        // 累计时间超过统计间隔时计算一次速度
        if (elapsedMs > intervalMs) {
            result = DataUtils.calcRatio(bytesCount, elapsedMs);
            ChaosLog.debug("downloadSpeed "+bytesCount+" "+elapsedMs+" "+result);
            elapsedMs = 0;
            bytesCount = 0;
        }
        return result;
    }
}
