/*
 * Stores the raw getpreload payload as a single string in its own preferences table, behind one
 * shared instance.
 */
package com.renvozo.business.ads.core.data.cache.preference;

/**
 * 预加载（getpreload）数据的持久化。
 */
public final class PreloadPreference {

    private static final String TABLE = "sp_preload_table";
    private static final String KEY_PRELOAD = "preload_data";

    private static final PreloadPreference INSTANCE = new PreloadPreference();

    private PreloadPreference() {
    }

    public static PreloadPreference getInstance() {
        return INSTANCE;
    }

    /**
     * Overwrites any earlier payload; only the latest is kept.
     */
    public void savePreloadData(String data) {
        PreferenceUtils.put(TABLE, KEY_PRELOAD, data);
    }

    public String getPreloadData() {
        // Null until something has been saved.
        return PreferenceUtils.get(TABLE, KEY_PRELOAD, (String) null);
    }
}
