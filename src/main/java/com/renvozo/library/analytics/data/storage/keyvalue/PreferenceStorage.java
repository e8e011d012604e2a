/*
 * Wraps one private SharedPreferences file named after the app key. Each put opens its own editor
 * and calls apply, so the in-memory value changes at once while the disk write happens
 * asynchronously.
 */
package com.renvozo.library.analytics.data.storage.keyvalue;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.analytics.config.SdkConfig;

public class PreferenceStorage {

    private SharedPreferences preferences;

    public PreferenceStorage(SdkConfig config) {
        preferences = config.getContext().getSharedPreferences(config.getAppKey(), Context.MODE_PRIVATE);
    }

    public void remove(String key) {
        // Removing a key that is absent does nothing.
        preferences.edit().remove(key).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent; SharedPreferences throws ClassCastException if the
     * key holds another type, for example a value saved with putLong.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
