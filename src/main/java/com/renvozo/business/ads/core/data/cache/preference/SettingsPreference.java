/*
 * Persists the online configuration: the raw string, when it was saved in seconds, and the region
 * as JSON. readSettings is the write path and returns the parsed bean. The getters read back the
 * stored pieces, and loadSettingsBean parses any string without touching storage.
 */
package com.renvozo.business.ads.core.data.cache.preference;

import com.renvozo.business.ads.core.data.bean.SettingsBean;
import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;

/**
 * 线上配置（getsetting）的持久化：原始配置、保存时间（秒）与地区。
 */
public final class SettingsPreference {

    private static final String TABLE = "sp_settings_table";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_CACHE_TIME = "settings_cache_time";
    private static final String KEY_REGION = "settings_region";

    private static final SettingsPreference INSTANCE = new SettingsPreference();

    private SettingsPreference() {
    }

    public static SettingsPreference getInstance() {
        return INSTANCE;
    }

    /**
     * 解析配置，解析失败或没有配置时返回默认配置。
     */
    public static SettingsBean loadSettingsBean(String settings) {
        try {
            // Any exception from the parser is logged and replaced by a fresh SettingsBean, so
            // callers always get a bean, with defaults when parsing fails.
            return JsonResolver.SETTINGS_PARSER.parse(settings);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return new SettingsBean();
        }
    }

    /**
     * 保存新下发的配置并返回解析结果。
     */
    public SettingsBean readSettings(String settings) {
        SettingsBean settingsBean = loadSettingsBean(settings);
        // The raw string is saved even when parsing failed, so getSettingsString can return text
        // that yields only defaults.
        PreferenceUtils.put(TABLE, KEY_SETTINGS, settings);
        // Stored in seconds, so compare it with TimeUtils.nowSeconds: a value saved at 1000 and
        // read at 1600 is 600 seconds old.
        PreferenceUtils.put(TABLE, KEY_CACHE_TIME, TimeUtils.nowSeconds());
        // The region comes from the parsed bean, so after a failed parse it is the default bean's
        // region.
        PreferenceUtils.put(TABLE, KEY_REGION, JsonResolver.toJson2(settingsBean.getRegion()));
        return settingsBean;
    }

    public String getSettingsString() {
        return PreferenceUtils.get(TABLE, KEY_SETTINGS, (String) null);
    }

    public long getCacheTime() {
        // 0 when nothing has been saved yet.
        return PreferenceUtils.get(TABLE, KEY_CACHE_TIME, 0L);
    }

    public String getRegionString() {
        return PreferenceUtils.get(TABLE, KEY_REGION, (String) null);
    }
}
