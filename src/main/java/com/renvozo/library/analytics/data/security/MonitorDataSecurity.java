/*
 * processMonitorData returns the very array it is given; the config, keys, versions and type
 * arguments are never read.
 */
package com.renvozo.library.analytics.data.security;

import com.renvozo.library.analytics.config.SdkConfig;

/**
 * Stands in for the monitor payload encryption, which is not rebuilt: the data passes through
 * unchanged.
 */
public class MonitorDataSecurity {

    public static byte[] processMonitorData(SdkConfig config, byte[] data, String appKey, String secretKey,
                                            int protocolVersion, int secretKeyVersion, int type) {
        return data;
    }
}
