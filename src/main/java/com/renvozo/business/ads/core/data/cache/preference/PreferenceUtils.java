/*
 * Reads and writes typed values in SharedPreferences, where each table name is a private
 * preferences file. Every call looks the file up again through AdsGlobalConfig, so it must only
 * run once the SDK context has been set.
 */
package com.renvozo.business.ads.core.data.cache.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.business.ads.core.AdsGlobalConfig;

/**
 * 广告 SDK 的 SharedPreferences 读写，每个表一个文件。
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences table(String table) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return AdsGlobalConfig.getContext().getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public static void put(String table, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        table(table).edit().putString(key, value).apply();
    }

    public static void put(String table, String key, boolean value) {
        table(table).edit().putBoolean(key, value).apply();
    }

    public static void put(String table, String key, long value) {
        table(table).edit().putLong(key, value).apply();
    }

    /**
     * Returns defaultValue when the key is absent. Each getter expects the key to have been stored
     * with the same type; SharedPreferences throws ClassCastException otherwise.
     */
    public static String get(String table, String key, String defaultValue) {
        return table(table).getString(key, defaultValue);
    }

    public static boolean get(String table, String key, boolean defaultValue) {
        return table(table).getBoolean(key, defaultValue);
    }

    public static long get(String table, String key, long defaultValue) {
        return table(table).getLong(key, defaultValue);
    }
}
