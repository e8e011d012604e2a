/*
 * Holds cached ad data in one process-wide map keyed by CacheKey, with expiry checked lazily on
 * read rather than by any background sweep. get2 returns a stored value only while it is still
 * usable, and removes it from the map as soon as it is found stale, so reads can shrink the cache.
 * isCacheExpired2 reports whether a position and network name have a usable cache. It does so
 * either by asking an executable freshly built through CpmHelper or by reading this map with the
 * fixed "preload" key.
 */
package com.renvozo.business.ads.core.cpm.cache;

import android.support.annotation.Nullable;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.cpm.cache.CacheTypes.CacheKey;
import com.renvozo.business.ads.core.cpm.cache.CacheTypes.CacheValue;
import com.renvozo.business.ads.core.cpm.callback.IExecutable;
import com.renvozo.business.ads.core.cpm.helper.CpmHelper;
import com.renvozo.business.ads.core.data.bean.Loads2sBean;
import com.renvozo.business.ads.core.dsp.Dsp;
import com.renvozo.business.ads.core.dsp.agent.ListDspAgent;
import com.renvozo.business.ads.core.dsp.agent.MtbDspAgent;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 内存缓存
 */
public final class MemCache {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * A concurrent map lets put, get2 and remove run from different threads without extra locking;
     * it rejects null values, so callers of put must pass a non-null CacheValue.
     */
    private ConcurrentHashMap<CacheKey, CacheValue> cacheMap = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation guarantees only one is built.
     */
    private static final class InstanceHolder {
        public static MemCache instance = new MemCache();
    }

    private MemCache() {
    }

    public static MemCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 根据自己的规则获取对应的缓存
     *
     * @param key 缓存的key值
     * @return CacheValue
     */
    @Nullable
    public CacheValue get2(CacheKey key) {
        if (DEBUG) {
            LogUtils.i("MemCache", "[CPMTest] get() key : " + key);
        }
        if (key == null) {
            return null;
        }
        if (DEBUG) {
            LogUtils.i("MemCache", "[CPMTest] get() key.hashCode : " + key.hashCode());
        }
        CacheValue cache = cacheMap.get(key);
        if (cache == null) {
            if (DEBUG) {
                LogUtils.i("MemCache", "[CPMTest] get() no cacheValue key : " + key);
            }
            return null;
        }
        // For names starting with mt_, the cached object decides its own validity through
        // Loads2sBean.isAvailable and the time-based check below is skipped; any other data type
        // stored under such a key is discarded.
        if (CpmHelper.isS2sAds(key.getTag())) {
            if (!(cache.getData() instanceof Loads2sBean)) {
                if (DEBUG) {
                    LogUtils.i("MemCache", "[CPMTest] get() no cacheValue for " + key);
                }
                cacheMap.remove(key);
                return null;
            }
            Loads2sBean bean = (Loads2sBean) cache.getData();
            if (!bean.isAvailable()) {
                if (DEBUG) {
                    LogUtils.i("MemCache", "[CPMTest] get() cacheValue is NOT AVAILABLE for " + key);
                }
                cacheMap.remove(key);
                return null;
            }
            if (DEBUG) {
                LogUtils.i("MemCache", "[CPMTest] get() cacheValue is AVAILABLE for " + key);
            }
            return cache;
        }

        if (DEBUG) {
            LogUtils.i("MemCache", "[CPMTest] get()\n" + "TimeUnit.MILLISECONDS.toMinutes(cache.getLastMofify()) : " + TimeUnit.MILLISECONDS.toMinutes(cache.getLastModify()) +
                    "\n" + "TimeUnit.SECONDS.toMinutes(cache.getExpiredTime())     : " + TimeUnit.SECONDS.toMinutes(cache.getExpiredTime()) +
                    "for key = " + key);
        }

        // 以秒为单位判断缓存是否过期
        long nowToSecondsTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()); // 当前毫秒转换为秒
        // Both times are truncated to whole seconds before subtracting. A value stored at 10,500
        // ms with a 60-second lifetime and read at 71,900 ms gives 71 − 10 = 61 > 60, so it is
        // removed; read at 70,900 ms the difference is exactly 60 and it is still returned.
        long SecondsTime = TimeUnit.MILLISECONDS.toSeconds(cache.getLastModify());  // 赋值该缓存的时间（毫秒转换为秒）
        if (nowToSecondsTime - SecondsTime > cache.getExpiredTime()) {
            cacheMap.remove(key);
            if (DEBUG) {
                LogUtils.i("MemCache", "[CPMTest] get() mMap.remove, return null for key = " + key);
            }
            return null;
        }

        return cache;
    }

    /**
     * @param key   CacheKey
     * @param value CacheValue
     */
    public void put(CacheKey key, CacheValue value) {
        if (key == null) {
            return;
        }
        if (DEBUG) {
            LogUtils.i("MemCache", "[CPMTest] put, key = " + key + ", cache = " + value);
        }
        // An equal key replaces the earlier value, so the stored lifetime restarts from the new
        // value's creation time.
        cacheMap.put(key, value);
    }

    /**
     * Defaults to expired: a name that is neither CPM, preload nor S2S returns true. So does a CPM
     * name whose Dsp, request or executable cannot be built, because it falls through to the final
     * return.
     */
    public boolean isCacheExpired2(int adPositionId, String sdk) {
        boolean isExpired = true;
        if (CpmHelper.isCpmDsp(sdk)) {
            Dsp dsp;
            // The startup position resolves its Dsp from the startup list, and other positions
            // from the agent configured for that position's config id; CpmHelper.createDspAgent
            // makes the same split.
            if (adPositionId == StartupAdClient.getInstance().getPositionId()) {
                ListDspAgent listDspAgent = new ListDspAgent();
                listDspAgent.addStartupDsps();
                dsp = listDspAgent.findDspByRequestName(sdk);
            } else {
                dsp = new MtbDspAgent().getDspByName(adPositionId, sdk,
                        DspConfigFile.getAdConfigId2(adPositionId));
            }
            if (dsp != null && dsp.getRequest() != null) {
                AbsRequest absRequest = dsp.getRequest();
                if (adPositionId == StartupAdClient.getInstance().getPositionId()) {
                    // For the startup position, the Dsp's startup request for this name replaces
                    // the regular request before the executable is built.
                    absRequest = dsp.getStartupRequest(sdk);
                }
                IExecutable cpmDsp = CpmHelper.createExecutable(adPositionId, sdk, absRequest);
                if (cpmDsp != null) {
                    if (DEBUG) {
                        LogUtils.i("MemCache", "[CPMTest] isCacheExpired() position = " + adPositionId +
                                ", dspName = " + sdk +
                                ", isExpired = " + !cpmDsp.isCacheAvailable());
                    }
                    if (!cpmDsp.isCacheAvailable()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else if (CpmHelper.isPreloadDsp(sdk) || CpmHelper.isS2sAds(sdk)) {
            // The lookup uses the fixed preload string "preload", so only entries stored with
            // exactly that value count; get2 may also evict the entry here if it has gone stale.
            CacheValue cache = MemCache.getInstance().get2(new CacheKey(sdk, adPositionId, "preload"));
            if (DEBUG) {
                LogUtils.i("MemCache", "[CPMTest] isCacheExpired() position = " + adPositionId +
                        ", dspName = " + sdk +
                        ", isExpired = " + (cache == null));
            }
            if (cache == null) {
                return true;
            } else {
                return false;
            }
        } else {
            isExpired = true;
        }

        if (DEBUG) {
            LogUtils.i("MemCache", "[CPMTest] isCacheExpired() position = " + adPositionId +
                    ", dspName = " + sdk +
                    ", isExpired = " + isExpired);
        }
        return isExpired;
    }

    /**
     * 移除CacheValue
     *
     * @param key Key值
     */
    public void remove(CacheKey key) {
        if (DEBUG) {
            LogUtils.i("MemCache", "[CPMTest] remove, key = " + key);
        }
        if (key != null) {
            cacheMap.remove(key);
        }
    }
}
