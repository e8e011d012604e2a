/*
 * Four account events, each a shared static constant that pairs the event name with the integer 1,
 * in the same form as AnalyticsEvents. Callers read the name with getKey and the integer with
 * getValue.
 */
package com.renvozo.mtxx.analytics;

import java.util.AbstractMap;

/**
 * Account event ids.
 */
public final class EventIds {
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_CREATE_INFO = new AbstractMap.SimpleEntry<>("account_create_info", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_LOGIN_OK = new AbstractMap.SimpleEntry<>("account_login_ok", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_LOGIN_SYNC = new AbstractMap.SimpleEntry<>("account_login_sync", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> ACCOUNT_LOGOUT = new AbstractMap.SimpleEntry<>("account_logout", 1);
}
