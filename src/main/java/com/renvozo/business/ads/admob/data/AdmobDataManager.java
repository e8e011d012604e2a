/*
 * Static entry point for the admob flow. It keeps a process-wide map from unit id to page id,
 * starts a fresh AdmobNetwork load on each preload call, and forwards image caching and click
 * reporting to their helpers. Page ids must be stored with putPageId before clicks can be
 * reported, because the click path looks them up here.
 */
package com.renvozo.business.ads.admob.data;

import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.admob.callback.ImageLoadCallback;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public final class AdmobDataManager {
    private static final String TAG = "MtbAdmobDataManager";
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Maps unit id to page id; a plain HashMap with no synchronisation, written only by putPageId.
     */
    private static final Map<String, String> sMaps = new HashMap<>();

    /**
     * 获取广告位ID对应的PageId
     */
    public static String getPageId(String unitId) {
        if (DEBUG) LogUtils.d(TAG, "getPageId unitId=" + unitId);
        // Returns an empty string, not null, for an empty or unknown unit id.
        return (!TextUtils.isEmpty(unitId) && sMaps.containsKey(unitId)) ? sMaps.get(unitId) : "";
    }

    /**
     * 缓存图片
     */
    public static void cacheAdmobImage(int adType, NativeContentAd nativeContentAd, ImageLoadCallback callback) {
        if (DEBUG) LogUtils.d(TAG, "cacheAdmobImage nativeContentAd=" + nativeContentAd);
        AdmobImageUtils.cacheNativeImage(adType, nativeContentAd, callback);
    }


    /**
     * 下发请求
     */
    public static void preload(String unitId, AbsRequest adData, AdLoadParams mAdLoadParams, ImageLoadCallback callback) {
        // adData must be non-null, because the AdmobNetwork constructor reads its ad type.
        if (DEBUG)
            LogUtils.d(TAG, "preload unitId=" + unitId + ", position=" + adData.getAdType());
        AdmobNetwork admobNetwork = new AdmobNetwork(adData, mAdLoadParams);
        admobNetwork.load(unitId, callback);
    }

    /**
     * 广告位ID与PageId保存
     */
    public static void putPageId(String unitId, String pageId) {
        if (DEBUG) LogUtils.d(TAG, "getPageId unitId=" + unitId + ", pageId=" + pageId);
        // First write wins: a unit id that is already present keeps its page id, and empty keys or
        // values are ignored.
        if (TextUtils.isEmpty(unitId) || TextUtils.isEmpty(pageId) || sMaps.containsKey(unitId)) {
            return;
        }
        sMaps.put(unitId, pageId);
    }

    public static void uploadAdClick(String pageId, String pageType, int adPositionId, String sale_type, String ad_load_type, AbsRequest adData, AdLoadParams adLoadParams) {
        AdmobAnalyticsUpload.uploadAdClick(pageId, pageType, adPositionId, sale_type, ad_load_type, adData, adLoadParams);
    }
}
