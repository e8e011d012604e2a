/*
 * Entity for the ad_pre_impression action.
 */
package com.renvozo.business.ads.analytics.common.entities.bigdata;

/**
 * 广告数据到达后的前置曝光
 */
public class AdPreImpressionEntity extends BigDataEntity {

    public AdPreImpressionEntity() {
        super("ad_pre_impression");
    }
}
