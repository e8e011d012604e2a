/*
 * Groups a filter id with its ordered effect entries and an optional vignette, as
 * FilterConfigParser builds them.
 */
package com.renvozo.realtimefilter.parse;

import java.util.List;

/**
 * 一个滤镜素材的配置:若干效果(内置子滤镜)和一个暗角设置。
 */
public class FilterOnlineConfig extends FilterData {
    /**
     * This is the list the parser built, stored without copying, so changes made through either
     * getter reach this object.
     */
    private final List<FilterConfigEntry> effectDicts;
    /**
     * Null when the plist had no Vignette dictionary.
     */
    private final FilterVignetteEntry vignetteConfig;

    public FilterOnlineConfig(int filterId, List<FilterConfigEntry> effectDicts, FilterVignetteEntry vignetteConfig) {
        super(filterId);
        this.effectDicts = effectDicts;
        this.vignetteConfig = vignetteConfig;
    }

    public List<FilterConfigEntry> getEffectDicts() {
        return effectDicts;
    }

    public List<FilterConfigEntry> getEntries() {
        // Returns the same list as getEffectDicts.
        return effectDicts;
    }

    public FilterVignetteEntry getVignetteConfig() {
        return vignetteConfig;
    }
}
