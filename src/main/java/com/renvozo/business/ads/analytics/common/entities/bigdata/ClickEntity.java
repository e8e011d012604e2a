/*
 * Entity for the click action.
 */
package com.renvozo.business.ads.analytics.common.entities.bigdata;

/**
 * 广告点击
 */
public class ClickEntity extends BigDataEntity {

    public ClickEntity() {
        super("click");
    }
}
