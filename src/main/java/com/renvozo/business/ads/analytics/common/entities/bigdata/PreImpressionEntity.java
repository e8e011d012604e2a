/*
 * Entity for the pre_impression action.
 */
package com.renvozo.business.ads.analytics.common.entities.bigdata;

/**
 * 广告位前置曝光
 */
public class PreImpressionEntity extends BigDataEntity {

    public PreImpressionEntity() {
        super("pre_impression");
    }
}
