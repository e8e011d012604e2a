/*
 * Server log entity for the setting action, set in the constructor.
 */
package com.renvozo.business.ads.analytics.common.entities.server;

/**
 * 服务端 setting 请求日志
 */
public class SettingEntity extends ServerEntity {
    private static final long serialVersionUID = -2209842470357813937L;

    public SettingEntity() {
        ad_action = "setting";
    }
}
