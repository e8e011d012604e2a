/*
 * Gathers static ad-data settings: channel name lists, a changeable max cache size, a cache
 * directory resolved once at class load from CacheFileUtils, and two AB test key sets. The channel
 * lists come from Arrays.asList, so add or remove throws UnsupportedOperationException. The two
 * sets are plain HashSets that any caller can change. Only the stage set has abtest_null and only
 * the allowed set has abtest_default_strategy; the other four keys are in both.
 */
package com.renvozo.business.ads.core.data.config;

import com.renvozo.business.ads.core.data.cache.file.CacheFileUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 广告数据可配信息
 *
 */
@SuppressWarnings("WeakerAccess")
public final class AdDataConfig {
    /* ----- 广告平台相关 ----- */
    /**
     * 本地合作方
     */
    public static final List<String> defaultChannels = Arrays.asList("meitu", "dfp", "dfp_tw", "dfp_mo", "dfp_hk");
    /**
     * 第三方合作方
     */
    public static final List<String> thirdPartyChannels = Arrays.asList("baidu", "gdt", "admob");
    /**
     * 谷歌通道
     */
    public static final List<String> dfpChannels = Arrays.asList("dfp", "dfp_hk", "dfp_mo", "dfp_tw");

    /**
     * 默认缓存最大数量：50M
     */
    private static int maxCacheSize = 50 * 1024 * 1024;

    public static int getMaxCacheSize() {
        return maxCacheSize;
    }

    /**
     * Stores any int, zero or negative included, as the shared size; the default 50 * 1024 * 1024
     * is 52,428,800.
     */
    public static void setMaxCacheSize(int maxCacheSize) {
        AdDataConfig.maxCacheSize = maxCacheSize;
    }

    /**
     * 资源缓存主目录
     */
    public static final String cacheDir = CacheFileUtils.getCacheDir();

    /**
     * ABTest 的各阶段mainkey
     */
    public static final Set<String> abtestStageKeys = new HashSet<>(Arrays.asList("abtest_first", "abtest_second", "abtest_third", "abtest_forth", "abtest_null"));

    /**
     * AB Test 数据group在缓存的mainkey
     */
    public static final Set<String> abtestAllowedKeys = new HashSet<>(Arrays.asList(
            "abtest_default_strategy",
            "abtest_first",
            "abtest_second",
            "abtest_third",
            "abtest_forth"));

}
