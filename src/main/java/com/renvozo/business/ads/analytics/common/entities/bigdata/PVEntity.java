/*
 * Entity for the pv action.
 */
package com.renvozo.business.ads.analytics.common.entities.bigdata;

/**
 * PV 页面曝光
 */
public class PVEntity extends BigDataEntity {

    public PVEntity() {
        super("pv");
    }
}
