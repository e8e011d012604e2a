/*
 * Stores and reads strings and booleans in the single "sp_default_table" preference table through
 * PreferenceUtils. Each getter passes the caller's default value through to the lookup.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.data.cache.preference.PreferenceUtils;

/**
 * 默认本地数据缓存帮助类
 *
 */
public final class DefaultPreference {

    public static void putDefaultString(final String key, final String value) {
        PreferenceUtils.put("sp_default_table", key, value);
    }

    public static void putDefaultBoolean(final String key, final boolean value) {
        PreferenceUtils.put("sp_default_table", key, value);
    }

    public static String getDefaultString(final String key, final String defaultValue) {
        return PreferenceUtils.get("sp_default_table", key, defaultValue);
    }

    public static boolean getDefaultBoolean(final String key, final boolean defaultValue) {
        return PreferenceUtils.get("sp_default_table", key, defaultValue);
    }
}
