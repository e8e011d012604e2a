/*
 * Entity for the launch action.
 */
package com.renvozo.business.ads.analytics.common.entities.bigdata;

/**
 * 应用启动
 */
public class LaunchEntity extends BigDataEntity {

    public LaunchEntity() {
        super("launch");
    }
}
