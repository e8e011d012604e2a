/*
 * Only the app key is held; SnsManager's loader reaches it through setAppKey for the AppKey
 * attribute.
 */
package com.renvozo.libmtsns.framwork.platform;

/**
 * Settings of one platform, filled by SnsManager from assets/sns_config.xml.
 */
public class PlatformConfig {

    private String AppKey;

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey) {
        AppKey = appKey;
    }
}
