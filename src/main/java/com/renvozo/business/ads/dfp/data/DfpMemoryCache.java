/*
 * Keeps one loaded native content ad per ad-unit id in a single map shared through a lazily
 * created singleton, stamped with the save time in seconds. saveNativeAd wraps the ad with that
 * timestamp and a caller-supplied hash code. isCached checks an entry on every call and evicts it
 * when it is older than an hour or when its logo or first large image is not in ImageLoader's
 * cache. getNativeAd returns an entry only after that check passes, so reading can shrink the map.
 */
package com.renvozo.business.ads.dfp.data;

import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;
import com.renvozo.business.ads.dfp.data.bean.DfpNativeAd;
import com.renvozo.business.ads.dfp.startup.StartupAdClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DFP原生广告内存缓存, key为广告位id
 */

public class DfpMemoryCache {
    private static final boolean DEBUG = LogUtils.DEBUG;

    //　最大缓存时间1个小时
    private static final long MAX_CACHE_EXPIRE_TIME = 60 * 60;

    /**
     * Keyed by unit id, so a later save for the same unit replaces the earlier ad;
     * ConcurrentHashMap rejects null keys, which is why empty or null ids are screened out before
     * any lookup or put.
     */
    private final Map<String, DfpNativeAd> memoryCache = new ConcurrentHashMap<>();

    /**
     * 静态内部类单例模式
     */
    private static class CacheHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation creates INSTANCE exactly once without explicit locking.
         */
        static final DfpMemoryCache INSTANCE = new DfpMemoryCache();
    }

    /**
     * 获取缓存对象实例
     *
     * @return 缓存对象实例
     */
    public static DfpMemoryCache getInstance() {
        return CacheHolder.INSTANCE;
    }

    private DfpMemoryCache() {
    }

    /**
     * The comparison is strict: an ad saved at second 1000 is still valid at 4600 (difference
     * 3600) and expired at 4601 (difference 3601).
     */
    private boolean isExpired(long currentTimestamp) {
        return TimeUtils.nowSeconds() - currentTimestamp > MAX_CACHE_EXPIRE_TIME;
    }

    /**
     * 根据广告位id获取对应缓存数据
     *
     * @param unitId 广告位id
     * @return 广告数据
     */
    public DfpNativeAd getNativeAd(String unitId) {
        if (DEBUG) {
            LogUtils.debug("DfpMemoryCache", "DfpMemoryCache getNativeAd unitId = " + unitId);
        }
        // isCached may remove the entry as a side effect, so a non-null result means the ad passed
        // the expiry and image checks at this moment.
        if (isCached(unitId)) {
            if (DEBUG) {
                LogUtils.debug("DfpMemoryCache", "DfpMemoryCache getNativeAd 有缓存.");
            }
            return memoryCache.get(unitId);
        }
        return null;
    }

    /***
     * 将DFP广告素材存进缓存
     *
     * @param unitId            广告id
     * @param nativeContentAd   广告对象
     * @param nativeAdEventHashcode hashCode
     */
    public void saveNativeAd(String unitId, NativeContentAd nativeContentAd, int nativeAdEventHashcode) {
        if (DEBUG) {
            LogUtils.info("DfpMemoryCache", "DfpMemoryCache saveNativeAd -s \nunitId = " + unitId + "\nnativeContentAd = " + nativeContentAd);
        }
        // An empty id or a null ad is ignored without error and any entry already stored for that
        // id is kept.
        if (TextUtils.isEmpty(unitId) || nativeContentAd == null) {
            return;
        }

        DfpNativeAd dfpNativeAd = new DfpNativeAd();
        // Seconds, not milliseconds, to match MAX_CACHE_EXPIRE_TIME in isExpired.
        dfpNativeAd.timeStamp = TimeUtils.nowSeconds();
        dfpNativeAd.contentAd = nativeContentAd;
        dfpNativeAd.loadedHashCode = nativeAdEventHashcode;

        // Replacing an entry also restarts its one-hour window, since the new wrapper carries a
        // fresh timestamp.
        memoryCache.put(unitId, dfpNativeAd);

        if (DEBUG) {
            LogUtils.debug("DfpMemoryCache", "DfpMemoryCache saveNativeAd -e . add success!");
        }
    }

    /**
     * 判断unitId对应的缓存是否有效
     *
     * @param unitId 广告id
     */
    public boolean isCached(String unitId) {
        if (DEBUG) {
            LogUtils.debug("DfpMemoryCache", "DfpMemoryCache isCached unitId = " + unitId);
        }
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (!memoryCache.containsKey(unitId)) {
            return false;
        }
        // The null check below covers an entry that another caller removed between containsKey and
        // get.
        DfpNativeAd nativeAd = memoryCache.get(unitId);

        // 缓存失效检查
        if (nativeAd == null || isExpired(nativeAd.timeStamp)) {
            if (DEBUG) {
                LogUtils.error("DfpMemoryCache", "DfpMemoryCache isCached 过期或缓存对象为空，删除已有缓存");
            }
            // Eviction happens here, so isCached is not a pure query and later getNativeAd calls
            // for this id return null.
            memoryCache.remove(unitId);
            return false;
        }

        // 缓存logo 和 大图检查
        boolean isLogoCache = false;
        boolean isLargeImageCache = false;
        String logoUrl = StartupAdClient.getLogoUrl(nativeAd.contentAd);
        String largeImageUrl = StartupAdClient.getLargeImageUrl(nativeAd.contentAd);
        // A missing URL counts as cached, so an ad with no logo, or with no images, still passes
        // this half of the check.
        if (TextUtils.isEmpty(logoUrl)) {
            isLogoCache = true;
        } else {
            if (ImageLoader.isCached(logoUrl)) {
                isLogoCache = true;
            } else {
                if (DEBUG) {
                    LogUtils.error("DfpMemoryCache", "DfpMemoryCache isCached 没有缓存logo url : " + logoUrl);
                }
            }
        }

        if (TextUtils.isEmpty(largeImageUrl)) {
            isLargeImageCache = true;
        } else {
            if (ImageLoader.isCached(largeImageUrl)) {
                isLargeImageCache = true;
            } else {
                if (DEBUG) {
                    LogUtils.error("DfpMemoryCache", "DfpMemoryCache isCached 没有缓存largeImg url : " + largeImageUrl);
                }
            }
        }

        // Both images must be available; for example, with no logo URL (true) and a large image
        // URL missing from ImageLoader (false), the result is false and the entry is dropped.
        boolean isCached = isLogoCache && isLargeImageCache;

        if (!isCached) {
            // 如果没有缓存，从内存缓存中删除，并返回false
            memoryCache.remove(unitId);
        }

        return isCached;
    }

    /**
     * unitId must not be null, because ConcurrentHashMap.remove rejects null keys.
     */
    public void removeNativeAd(String unitId) {
        memoryCache.remove(unitId);
    }

}
