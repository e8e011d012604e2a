/*
 * Each call gets a fresh SharedPreferences handle from BaseApplication. saveBean stores the bean
 * as JSON under KEY_BEAN, and clearUuid removes that same key. apply updates memory at once and
 * writes to disk in the background.
 */
package com.renvozo.library.account.sso;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.account.util.JsonUtil;
import com.renvozo.library.application.BaseApplication;

/**
 * Keeps this app's single sign-on login in the ACCOUNT_SSO preferences.
 */
public class AccountSSOCache {

    public static final String PREFERENCES = "ACCOUNT_SSO";
    public static final String KEY_BEAN = "SSO_BEAN";

    private static SharedPreferences preferences() {
        return BaseApplication.getApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveBean(AccountSSOBean bean) {
        preferences().edit().putString(KEY_BEAN, JsonUtil.toJson(bean)).apply();
    }

    public static void clearUuid() {
        preferences().edit().remove(KEY_BEAN).apply();
    }
}
