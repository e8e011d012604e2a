/*
 * Reads and writes values in the private SharedPreferences file named by table, opened through
 * BaseApplication's application on every call. Writes go through apply, so later reads see them at
 * once while saving to disk happens in the background. getValue and setValue handle any supported
 * type by its runtime class, and the getters return the default when the key is absent.
 */
package com.renvozo.library.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * 按表名（SharedPreferences 文件名）读写键值。
 */
public class SharedPreferencesUtils {

    /**
     * The same name always opens the same file; MODE_PRIVATE limits it to this app.
     */
    public static SharedPreferences getSharedPreferences(String table) {
        return BaseApplication.getApplication().getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public static String getString(String table, String key, String defValue) {
        return getSharedPreferences(table).getString(key, defValue);
    }

    public static void putString(String table, String key, String value) {
        getSharedPreferences(table).edit().putString(key, value).apply();
    }

    public static void saveString(String table, String key, String value) {
        putString(table, key, value);
    }

    public static int getInt(String table, String key) {
        // An absent key reads as 0.
        return getInt(table, key, 0);
    }

    public static int getInt(String table, String key, int defValue) {
        return getSharedPreferences(table).getInt(key, defValue);
    }

    public static void putInt(String table, String key, int value) {
        getSharedPreferences(table).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String table, String key, boolean defValue) {
        return getSharedPreferences(table).getBoolean(key, defValue);
    }

    public static void putBoolean(String table, String key, boolean value) {
        getSharedPreferences(table).edit().putBoolean(key, value).apply();
    }

    public static long getLong(String table, String key, long defValue) {
        return getSharedPreferences(table).getLong(key, defValue);
    }

    public static void putLong(String table, String key, long value) {
        getSharedPreferences(table).edit().putLong(key, value).apply();
    }

    /**
     * 读取任意类型的值，没有保存过时返回默认值。
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String table, String key, T defValue) {
        // Reads from getAll, so the stored object comes back whatever its type; a wrong T fails
        // with ClassCastException at the caller, e.g. an Integer read as a String.
        Object value = getSharedPreferences(table).getAll().get(key);
        return value == null ? defValue : (T) value;
    }

    /**
     * 按值的类型保存（String、Integer、Long、Float、Boolean），null 删除该键。
     */
    public static void setValue(String table, String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences(table).edit();
        // Null removes the key, so a later getValue returns the caller's default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type is stored as its toString, e.g. a Double 1.5 becomes the String "1.5"
            // and reads back as a String.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
