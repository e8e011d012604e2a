/*
 * Provides the device id and a fresh per-entry log id for server logs.
 */
package com.renvozo.business.ads.analytics.common;

import com.renvozo.business.ads.analytics.AnalyticsDispatcher;

import java.util.UUID;

/**
 * 服务端日志使用的设备与日志标识。
 */
public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /**
     * Reads the device id from the dispatcher's app context. The empty string is passed as the
     * second argument.
     */
    public static String getDeviceId() {
        return DeviceUtils.getDeviceId2(AnalyticsDispatcher.getAppContext(), "");
    }

    /** 每条日志一个新的唯一 id */
    public static String createLogId() {
        return UUID.randomUUID().toString();
    }
}
