/*
 * Holds the Facebook platform's scope string and its user interval, on top of the shared
 * PlatformConfig fields.
 */
package com.renvozo.libmtsns.Facebook;

import com.renvozo.libmtsns.framwork.platform.PlatformConfig;

public class PlatformFacebookConfig extends PlatformConfig {
    private static final long DEFAULT_USER_INTERVAL = 3600;

    private String Scope;
    private long UserInterval;

    public String getScope() {
        return Scope;
    }

    public long getUserInterval() {
        // An unset field reads as zero, so the getter reports 3600 until a setter runs.
        if (UserInterval == 0) {
            return DEFAULT_USER_INTERVAL;
        }
        return UserInterval;
    }

    public void setScope(String scope) {
        Scope = scope;
    }

    public void setUserInterval(long interval) {
        // Clamps upward: setUserInterval(600) stores 3600, while setUserInterval(7200) stores
        // 7200.
        UserInterval = Math.max(interval, DEFAULT_USER_INTERVAL);
    }
}
