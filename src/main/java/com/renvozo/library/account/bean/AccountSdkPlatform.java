/*
 * Maps each constant to a fixed lowercase name returned by getValue. This name differs from name()
 * for every constant, at least in case, and SINA maps to "weibo".
 */
package com.renvozo.library.account.bean;

/**
 * Third-party platforms an account can log in with; the value is the platform's name in the
 * account web page's messages.
 */
public enum AccountSdkPlatform {
    QQ("qq"),
    SINA("weibo"),
    FACEBOOK("facebook"),
    GOOGLE("google"),
    WECHAT("wechat");

    private final String value;

    AccountSdkPlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
