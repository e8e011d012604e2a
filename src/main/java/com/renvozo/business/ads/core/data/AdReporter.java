/*
 * Exposes report.AdDataReporter as AdReporter.AdDataReporter through an empty subclass that adds
 * no behaviour.
 */
package com.renvozo.business.ads.core.data;

/**
 * 广告数据上报的入口。
 */
public final class AdReporter {

    private AdReporter() {
    }

    /**
     * 大数据埋点上报，见 {@link com.renvozo.business.ads.core.data.report.AdDataReporter}
     */
    public static final class AdDataReporter extends com.renvozo.business.ads.core.data.report.AdDataReporter {
    }
}
