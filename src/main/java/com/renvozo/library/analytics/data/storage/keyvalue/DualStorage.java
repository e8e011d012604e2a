/*
 * Puts a SharedPreferences store and an encrypted external-storage JSON store behind one key-value
 * API. Writes always go to preferences and reach the JSON store only when isPermant is set, except
 * putString, which writes to both. Reads ask preferences first and fall back to the JSON copy when
 * the preference result equals the caller's default, so a value can outlive the preferences file.
 * Static values live only in the JSON store's static file.
 */
package com.renvozo.library.analytics.data.storage.keyvalue;

import com.renvozo.library.analytics.config.SdkConfig;

public class DualStorage {

    private SdcardJsonStorage jsonStorage;
    private PreferenceStorage preferenceStorage;

    public DualStorage(SdkConfig config) {
        jsonStorage = new SdcardJsonStorage(config);
        preferenceStorage = new PreferenceStorage(config);
    }

    public void remove(String key) {
        preferenceStorage.remove(key);
        jsonStorage.remove(key);
    }

    public void putInt(String key, int value) {
        putInt(key, value, false);
    }

    /**
     * With isPermant false the value lives only in preferences; with true it is also mirrored into
     * the JSON store, which writes it to disk later on an idle pass.
     */
    public void putInt(String key, int value, boolean isPermant) {
        preferenceStorage.putInt(key, value);
        if (isPermant) {
            jsonStorage.putInt(key, value);
        }
    }

    public void putLong(String key, long value) {
        putLong(key, value, false);
    }

    public void putLong(String key, long value, boolean isPermant) {
        preferenceStorage.putLong(key, value);
        if (isPermant) {
            jsonStorage.putLong(key, value);
        }
    }

    public void putString(String key, String value) {
        preferenceStorage.putString(key, value);
        jsonStorage.putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void putBoolean(String key, boolean value, boolean isPermant) {
        preferenceStorage.putBoolean(key, value);
        if (isPermant) {
            jsonStorage.putBoolean(key, value);
        }
    }

    public int getInt(String key, int defValue) {
        return getInt(key, defValue, false);
    }

    /**
     * Equality with defValue is treated as "missing": with defValue 0 and a stored 0 in
     * preferences, the JSON copy is still consulted, and its value is returned.
     */
    public int getInt(String key, int defValue, boolean isPermant) {
        int value = preferenceStorage.getInt(key, defValue);
        if (value == defValue && isPermant) {
            value = jsonStorage.getInt(key, defValue);
        }
        return value;
    }

    public long getLong(String key, long defValue) {
        return getLong(key, defValue, false);
    }

    public long getLong(String key, long defValue, boolean isPermant) {
        long value = preferenceStorage.getLong(key, defValue);
        if (value == defValue && isPermant) {
            value = jsonStorage.getLong(key, defValue);
        }
        return value;
    }

    /**
     * Unlike the other getters there is no flag: a null or default-equal preference always falls
     * through to the JSON store, so if preferences lack "k" and the JSON holds "abc", the result
     * is "abc".
     */
    public String getString(String key, String defValue) {
        String value = preferenceStorage.getString(key, defValue);
        if (value != null && !value.equals(defValue)) {
            return value;
        }
        value = jsonStorage.getString(key, defValue);
        return value;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue, false);
    }

    public boolean getBoolean(String key, boolean defValue, boolean isPermant) {
        boolean value = preferenceStorage.getBoolean(key, defValue);
        if (value == defValue && isPermant) {
            value = jsonStorage.getBoolean(key, defValue);
        }
        return value;
    }

    public void putStaticString(String key, String value) {
        jsonStorage.putStaticString(key, value);
    }

    /**
     * The int argument is widened to long for the JSON store.
     */
    public void putStaticLong(String key, int value) {
        jsonStorage.putStaticLong(key, value);
    }

    //========== static data

    public String getStaticString(String key, String defaultValue) {
        return jsonStorage.getStaticString(key, defaultValue);
    }

    public int getStaticInt(String key, int defaultValue) {
        return jsonStorage.getStaticInt(key, defaultValue);
    }
}
