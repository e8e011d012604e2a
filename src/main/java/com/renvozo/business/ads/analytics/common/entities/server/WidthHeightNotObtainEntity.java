/*
 * Server log entity for the width_height_not_obtain action, set in the constructor.
 */
package com.renvozo.business.ads.analytics.common.entities.server;

/**
 * 服务端日志：广告视图的宽高未能取得
 */
public class WidthHeightNotObtainEntity extends ServerEntity {
    private static final long serialVersionUID = 6410238857212871152L;

    public WidthHeightNotObtainEntity() {
        ad_action = "width_height_not_obtain";
    }
}
