/*
 * Holds Sina Weibo settings on top of PlatformConfig. PlatformWeiboSSOShare.getAuthInfo reads the
 * scope and redirect URL from here to build its AuthInfo, and uses DEFAULT_SCOPE when the scope is
 * empty. A user interval in seconds is also stored.
 */
package com.renvozo.libmtsns.SinaWeibo;

import com.renvozo.libmtsns.framwork.platform.PlatformConfig;

/**
 * 新浪微博配置信息
 */
public class PlatformSinaWeiboConfig extends PlatformConfig {
    public static final String DEFAULT_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read," +
            "friendships_groups_write,statuses_to_me_read,invitation_write";
    private static final long DEFAULT_USER_INTERVAL = 10;
    private String Scope;
    private String RediretUrl;
    private long UserInterval;

    public String getRediretUrl() {
        return RediretUrl;
    }

    public String getScope() {
        return Scope;
    }

    public long getUserInterval() {
        return UserInterval;
    }

    public void setRediretUrl(String url) {
        RediretUrl = url;
    }

    public void setScope(String scope) {
        Scope = scope;
    }

    public void setUserInterval(long second) {
        // Keeps the interval at no less than DEFAULT_USER_INTERVAL, so 5 becomes 10 and 30 stays
        // 30. Until this setter is called the field keeps its default of 0.
        UserInterval = Math.max(second, DEFAULT_USER_INTERVAL);
    }

}
