/*
 * Issues one Google native content ad request for a unit id and wires its results into the rest of
 * the admob flow. load builds an AdLoader with a content listener and a general ad listener. A
 * loaded ad goes to AdmobDataManager for image caching, a failure goes to the callback's onError,
 * and each outcome is timed and reported through AdAnalytics. An opened ad is reported as a click
 * using the page id registered for the unit. The position passed everywhere is the ad type read
 * from the request data at construction.
 */
package com.renvozo.business.ads.admob.data;

import com.renvozo.business.ads.core.data.ImpressionLogger;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.admob.AdmobRequest;
import com.renvozo.business.ads.admob.callback.ImageLoadCallback;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * admob注册请求相关接口
 */
public final class AdmobNetwork {
    private static final String TAG = "MtbAdmobNetwork";
    static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Copied from adData.getAdType() in the constructor, so adData must be non-null when this
     * object is created.
     */
    private int position;
    AbsRequest adData;
    final AdLoadParams adLoadParams;

    public AdmobNetwork(AbsRequest adData, AdLoadParams adLoadParams) {
        position = adData.getAdType();
        this.adData = adData;
        this.adLoadParams = adLoadParams;
    }

    @NonNull
    private AdListener createAdListener(final String unitId, final int position, final ImageLoadCallback callback) {
        // The start time is taken when the listener is built, just before loadAd, so reportCpm2
        // measures roughly how long the request took.
        final long start = System.currentTimeMillis();
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (DEBUG)
                    LogUtils.i(TAG, "[admobNativeAdListener] AdListener onAdFailedToLoad\nunitId = " + unitId + "\nerror code = " + errorCode);

                // callback is used here without a null check, so load must be given a non-null
                // callback.
                callback.onError(errorCode, "");

                // The SDK error code is reported as the result code; the success path reports 200
                // instead.
                AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.DSP, "admob", start, position, errorCode, null);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (DEBUG) LogUtils.i(TAG, "[admobNativeAdListener] AdListener onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                if (DEBUG)
                    LogUtils.i(TAG, "[admobNativeAdListener] AdListener onAdOpened unitId = " + unitId);
                // Opening the ad counts as a click; it is reported only when a context exists and
                // a page id was stored for this unit.
                if (AdsGlobalConfig.getContext() != null) {
                    String pageId = AdmobDataManager.getPageId(unitId);
                    if (!TextUtils.isEmpty(pageId)) {
                        if (adData != null) {
                            //sale_type：广告的售卖方式
                            AdmobDataManager.uploadAdClick(pageId, "1", position, adData.getSaleType(), ImpressionLogger.getAnalyticsParams(adData), adData, adLoadParams);
                        } else {
                            // Without request data, the click falls back to fixed sale type and
                            // load type values.
                            AdmobDataManager.uploadAdClick(pageId, "1", position, "mt-cpt", "realtime", null, adLoadParams);
                        }
                    }
                }
                super.onAdOpened();
            }
        };

    }

    @NonNull
    private NativeContentAd.OnContentAdLoadedListener createContentListener(final int position, final ImageLoadCallback callback) {
        final long start = System.currentTimeMillis();
        return new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                // 保存到内存且下载图片
                if (DEBUG)
                    LogUtils.i(TAG, "[requestAdmobNativeAd] request admob success! ready to save in memory and download image.");
                // The ad is passed on for image caching; the callback fires only after its images
                // are found in the cache or downloaded.
                AdmobDataManager.cacheAdmobImage(position, nativeContentAd, callback);

                AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.DSP, "admob", start, position, 200, null);
            }
        };
    }

    public void load(String unitId, ImageLoadCallback callback) {
        if (DEBUG) LogUtils.i(TAG, "load unitId=" + unitId + ", position" + position);
        // An empty unit id or globally closed ads makes this return without calling the callback.
        if (TextUtils.isEmpty(unitId) || AdsGlobalConfig.isAdsClosed()) {
            if (DEBUG) LogUtils.i(TAG, "load: unitId is empty or MtbGlobalAdConfig.isClose()");
            return;
        }
        try {
            AdmobRequest admobRequest = new AdmobRequest.AdmobRequestBuilder()
                    .setAdUnitId(unitId)
                    .build();

            // Only content ads are requested. Image URLs are returned instead of drawables, and
            // only one image is asked for, matching ImageUrls, which reads only the first image.
            AdLoader adLoader = new AdLoader.Builder(AdsGlobalConfig.getContext(), unitId)
                    .forContentAd(createContentListener(position, callback))
                    .withAdListener(createAdListener(unitId, position, callback))
                    .withNativeAdOptions(
                            new NativeAdOptions.Builder()
                                    // 是否返回素材 Drawable 的绝对 URL
                                    .setReturnUrlsForImageAssets(true)
                                    //false，只返回一张
                                    .setRequestMultipleImages(false)
                                    .build()
                    )
                    .build();
            adLoader.loadAd(admobRequest.getAdRequest());
        } catch (Exception e) {
            if (DEBUG)
                LogUtils.i(TAG, "load unitId = [" + unitId + "], position = [" + position + "], exception = [" + e.getMessage() + "]");
            //不能显示广告
            if (DEBUG) {
                LogUtils.printStackTrace(e);
            }
        } catch (Error e) {
            if (DEBUG)
                LogUtils.i(TAG, "load unitId = [" + unitId + "], position = [" + position + "], Error = [" + e.getMessage() + "]");
            //不能显示广告
            if (DEBUG) {
                LogUtils.printStackTrace(e);
            }
        }
    }
}
