/*
 * Holds the report time that the test configuration can set.
 */
package com.renvozo.business.ads.analytics.common;

/**
 * 上报配置，可由自动化测试配置改写。
 */
public final class ReportConfig {

    /**
     * Static and unsynchronized. It stays 0 until it is set.
     */
    private static int reportTime;

    private ReportConfig() {
    }

    public static void setReportTime(int reportTime) {
        ReportConfig.reportTime = reportTime;
    }
}
