/*
 * Maps a command name sent from the web page to the processor that runs it. Each constant pairs a
 * scheme string with a SchemeProcessor subclass; setScheme finds the constant, and
 * getSchemeProcessor builds and caches that processor.
 */
package com.renvozo.library.account.webauth.parse;

import android.support.annotation.Nullable;

/**
 * 定义native端要处理的数据数据结构
 */
public enum AccountSdkCommandData {
    /**
     * 登录成功
     */
    WEB_LOGIN_CONNECT("accountLoginConnect", LoginConnectProcessor.class),

    WEB_OPEN_LOGIN("accountWebOpenAppLogin", EventProcessor.class);

    private String mScheme;
    private SchemeProcessor mSchemeProcessor;
    private Class<? extends SchemeProcessor> mSchemeProcessorCls;

    AccountSdkCommandData(String scheme, Class<? extends SchemeProcessor> schemeProcessorCls) {
        mScheme = scheme;
        mSchemeProcessorCls = schemeProcessorCls;
    }

    /**
     * Matches case-insensitively, so "ACCOUNTLOGINCONNECT" selects WEB_LOGIN_CONNECT. Returns null
     * when nothing matches, and scheme must not be null.
     */
    public static AccountSdkCommandData setScheme(String scheme) {
        for (AccountSdkCommandData commandData : AccountSdkCommandData.values()) {
            if (commandData.mScheme.toLowerCase().equals(scheme.toLowerCase())) {
                return commandData;
            }
        }
        return null;
    }

    @Nullable
    public SchemeProcessor getSchemeProcessor() {
        // Enum constants are single instances, so one processor per constant is created and then
        // reused by all callers.
        if (null != mSchemeProcessor) {
            return mSchemeProcessor;
        }
        if (null != mSchemeProcessorCls) {
            try {
                // Needs an accessible no-argument constructor. On failure the error is printed,
                // null is returned and the next call tries again.
                mSchemeProcessor = mSchemeProcessorCls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSchemeProcessor;
    }
}
