/*
 * Holds the channel name that every entity copies when it is created.
 */
package com.renvozo.business.ads.analytics.server;

/**
 * 服务端上报的配置。
 */
public final class ServerConfig {

    /** 渠道，统计 SDK 初始化时设置 */
    public static String channel;

    private ServerConfig() {
    }
}
