/*
 * Per-address counters updated by UrlSelector: failures, last measured speed, consecutive slow
 * readings, and the meter that produces speed values.
 */
package com.renvozo.chaos.selector;

import com.renvozo.chaos.utils.SpeedMeter;

public class UrlStat {
    public int failCount;
    public int speed; // 速度(KB/s)
    public int slowCount;   //统计一次下载过程中速度太慢的次数

    public SpeedMeter speedMeter;

    public UrlStat() {
        this.failCount = 0;
        this.speed = 0;
        this.slowCount = 0;
        speedMeter = new SpeedMeter();
    }
}
