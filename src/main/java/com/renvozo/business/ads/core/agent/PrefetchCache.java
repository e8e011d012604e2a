/*
 * Keeps per-position prefetch info in memory only, plus a data bean for mt_dsp positions. Both
 * SparseArrays are guarded by the class lock, so all reads and writes go through these static
 * methods. The save helpers build a PrefetchInfo from the load parameters for each sale route
 * before putting it. The data bean is stored separately and is removed only by clearMtDspCache or
 * clearAllCache.
 */
package com.renvozo.business.ads.core.agent;

import android.util.SparseArray;

import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 单独缓存 PrefetchInfo
 */
public class PrefetchCache {

    private static final boolean DEBUG = LogUtils.DEBUG;
    /**
     * Read and written only under the PrefetchCache class lock.
     */
    private static SparseArray<PrefetchInfo> prefetchInfos = new SparseArray<>();
    /**
     * mt_dsp 数据的临时缓存，由 {@link #clearMtDspCache(int)} 清除
     */
    private static SparseArray<AdDataInfosBean> dspBeans = new SparseArray<>();

    public static void delete(int positionId) {
        synchronized (PrefetchCache.class) {
            if (DEBUG) {
                LogUtils.d("AdsPrefetchCache", "delete put positionId = " + positionId);
            }
            // Removes only the info. A bean stored for the same position in dspBeans remains until
            // clearMtDspCache or clearAllCache runs.
            PrefetchInfo prefetchInfo = prefetchInfos.get(positionId);
            if (prefetchInfo != null) {
                if (DEBUG) {
                    LogUtils.d("AdsPrefetchCache", "delete sale type = [" + prefetchInfo.getSaleType() + "]");
                }
                prefetchInfos.delete(positionId);
            }
        }
    }

    public static void clearAllCache() {
        synchronized (PrefetchCache.class) {
            if (DEBUG) {
                LogUtils.d("AdsPrefetchCache", "cleatALlCache() called");
            }
            prefetchInfos.clear();
            // Empties both maps together, which is the only way to drop every entry at once.
            dspBeans.clear();
        }
    }

    public static void put(int positionId, PrefetchInfo prefetchInfo) {
        synchronized (PrefetchCache.class) {
            // A null info is ignored, leaving any existing entry for the position in place.
            if (null == prefetchInfo) {
                if (DEBUG) {
                    LogUtils.d("AdsPrefetchCache", "save ad PrefetchInfo is null. positionId = " + positionId);
                }
                return;
            }
            if (DEBUG) {
                LogUtils.d("AdsPrefetchCache", "AdsPrefetchCache put positionId = [" + positionId + "], prefetchInfo = [" + prefetchInfo + "]");
            }
            prefetchInfos.put(positionId, prefetchInfo);
        }
    }

    static void saveMtPrefetchInfo(AdLoadParams adLoadParams, String adjustDate) {
        if (DEBUG) {
            LogUtils.d("AdsPrefetchCache", "saveMtPrefetchInfo  adLoadParams = " + adLoadParams);
        }
        // Null parameters save nothing.
        if (adLoadParams != null) {
            if (DEBUG) {
                LogUtils.d("AdsPrefetchCache", "saveMtPrefetchInfo positionId = " + adLoadParams.getPositionId() + " saleType = " + adLoadParams.getSaleType() + " adId = " + adLoadParams.getAdId() + " ideaId = " + adLoadParams.getAdIdeaId() + " date = " + adjustDate);
            }
            // The MT route stores the ad id, idea id and date, with no DSP name and a timeout of
            // 0. It does not touch dspBeans, so an older bean for this position stays.
            PrefetchInfo prefetchInfo = new PrefetchInfo(adLoadParams.getSaleType(), adLoadParams.getAdId(), adLoadParams.getAdIdeaId(), null, 0);
            prefetchInfo.setAdLoadParams(adLoadParams);
            prefetchInfo.setDate(adjustDate);
            put(adLoadParams.getPositionId(), prefetchInfo);
        }
    }

    static void saveCpmPrefetchInfo(AdLoadParams adLoadParams, String dspName, double timeout) {
        if (DEBUG) {
            LogUtils.d("AdsPrefetchCache", "saveCpmPrefetchInfo  adLoadParams = " + adLoadParams);
        }
        if (adLoadParams != null) {
            if (DEBUG) {
                LogUtils.d("AdsPrefetchCache", "saveCpmPrefetchInfo positionId = " + adLoadParams.getPositionId() + " dspName = " + dspName + " timeout = " + timeout);
            }
            // The CPM route stores the DSP name and timeout, with no ad id, idea id or date.
            PrefetchInfo prefetchInfo = new PrefetchInfo(adLoadParams.getSaleType(), null, null, dspName, timeout);
            prefetchInfo.setAdLoadParams(adLoadParams);
            put(adLoadParams.getPositionId(), prefetchInfo);
        }
    }

    /**
     * 保存单个 mt_dsp 的预取信息及其数据
     */
    static void saveMtDspPrefetchInfo(AdLoadParams adLoadParams, String adjustDate, AdDataInfosBean dspBean) {
        // The put call and the dspBeans write below happen together under the class lock, so
        // another thread cannot see the info before the bean exists.
        if (DEBUG) {
            LogUtils.d("AdsPrefetchCache", "saveMtDspPrefetchInfo  adLoadParams = " + adLoadParams);
        }
        if (adLoadParams != null) {
            if (DEBUG) {
                LogUtils.d("AdsPrefetchCache", "saveMtDspPrefetchInfo positionId = " + adLoadParams.getPositionId() + " saleType = " + adLoadParams.getSaleType() + " adId = " + adLoadParams.getAdId() + " ideaId = " + adLoadParams.getAdIdeaId() + " date = " + adjustDate);
            }
            PrefetchInfo prefetchInfo = new PrefetchInfo(adLoadParams.getSaleType(), adLoadParams.getAdId(), adLoadParams.getAdIdeaId(), null, 0);
            prefetchInfo.setAdLoadParams(adLoadParams);
            prefetchInfo.setDate(adjustDate);
            // put takes the same lock again, and Java monitors are reentrant, so the nested call
            // does not block.
            synchronized (PrefetchCache.class) {
                put(adLoadParams.getPositionId(), prefetchInfo);
                // The bean is stored even if null, and getMtDspCache cannot tell that case from a
                // missing entry.
                dspBeans.put(adLoadParams.getPositionId(), dspBean);
            }
        }
    }

    public static PrefetchInfo get(int positionId) {
        synchronized (PrefetchCache.class) {
            if (DEBUG) {
                LogUtils.d("AdsPrefetchCache", "PrefetchInfo.get(), positionId : " + positionId);
            }
            // Null when nothing was saved for the position or when it was deleted or cleared.
            PrefetchInfo rtn = prefetchInfos.get(positionId);
            if (DEBUG && null == rtn) {
                LogUtils.d("AdsPrefetchCache", "PrefetchInfo.get(), prefetchInfo == null, positionId : " + positionId);
            }
            return rtn;
        }
    }

    static AdDataInfosBean getMtDspCache(int positionId) {
        synchronized (PrefetchCache.class) {
            if (DEBUG) {
                LogUtils.d("AdsPrefetchCache", "getMtDspCache() called with: positionId = [" + positionId + "]");
            }
            return dspBeans.get(positionId);
        }
    }

    static void clearMtDspCache(int positionId) {
        synchronized (PrefetchCache.class) {
            if (DEBUG) {
                LogUtils.d("AdsPrefetchCache", "clearMtDspCache() called with: positionId = [" + positionId + "]");
            }
            // Only the bean is removed; the PrefetchInfo for this position is kept.
            dspBeans.delete(positionId);
        }
    }
}
