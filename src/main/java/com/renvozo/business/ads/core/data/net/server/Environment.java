/*
 * Names the environments the ad service can run in.
 */
package com.renvozo.business.ads.core.data.net.server;

/**
 * 广告服务的环境，见 {@link ServerEnvironment}。
 */
public enum Environment {
    TEST,
    PRE,
    PRODUCE,
    STABLE
}
