package com.renvozo.mtxx.analytics;

/**
 * Account event ids.
 */
public final class EventIds {
    public static final String ACCOUNT_CREATE_INFO = "account_create_info";
    public static final String ACCOUNT_LOGIN_OK = "account_login_ok";
    public static final String ACCOUNT_LOGIN_SYNC = "account_login_sync";
    public static final String ACCOUNT_LOGOUT = "account_logout";
}
