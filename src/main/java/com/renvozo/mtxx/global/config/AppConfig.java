/*
 * Keeps the release channel as a constant, returned by both getChannel and getChannelName. The
 * debug and community checks are passed on to AppSettings, which reads them from stored settings.
 */
package com.renvozo.mtxx.global.config;

/**
 * 安装包的渠道信息。
 */
public class AppConfig {

    /** 发布渠道 */
    private static final String CHANNEL = "google";

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        return CHANNEL;
    }

    public String getChannelName() {
        return CHANNEL;
    }

    /**
     * True in the test and pre-release API environments, since AppSettings answers this from the
     * stored environment.
     */
    public static boolean isDebugMode() {
        return AppSettings.isDebugMode();
    }

    public static boolean isCommunityEnabled() {
        return AppSettings.isCommunityEnabled();
    }
}
