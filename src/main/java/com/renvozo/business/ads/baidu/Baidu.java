/*
 * Fetches one native ad from the Baidu feed SDK for an ad position, downloads its images, and
 * renders it through a generator chosen by the configured ui_type. execute either reuses a held or
 * memory-cached response or starts a network request. The first result of that request goes to
 * onAdLoaded, which starts a BatchLoadTask download. The task calls back onSuccess or onError,
 * which cache the response and signal success or failure to the CpmDsp base. layout later picks a
 * gallery, banner, icon, interstitial or full-screen interstitial generator from the page type,
 * and outcomes are reported through AdAnalytics with -100 for cancelled or timed-out requests.
 */
package com.renvozo.business.ads.baidu;

import com.renvozo.business.ads.core.data.DownloadHelper2;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.baidu.generator.BannerGenerator;
import com.renvozo.business.ads.baidu.generator.GalleryGenerator;
import com.renvozo.business.ads.baidu.generator.IconGenerator;
import com.renvozo.business.ads.baidu.generator.InterstitialFullScreenGenerator;
import com.renvozo.business.ads.baidu.generator.InterstitialGenerator;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.cpm.CpmDsp;
import com.renvozo.business.ads.core.cpm.cache.CacheTypes;
import com.renvozo.business.ads.core.cpm.cache.MemCache;
import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.CpmData;
import com.renvozo.business.ads.core.cpm.generator.CpmRequest;
import com.renvozo.business.ads.core.cpm.generator.Generator;
import com.renvozo.business.ads.core.cpm.s2s.BatchLoadTask;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.data.AdReporter;
import com.renvozo.business.ads.core.dsp.bean.DspNode;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.dsp.bean.StartupDspConfigNode;
import com.renvozo.business.ads.core.dsp.xml.DspParserUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Passes itself to BatchLoadTask as the listener in onAdLoaded, so download results come back to
 * onError and onSuccess of this same instance.
 */
public class Baidu extends CpmDsp implements BatchLoadTask.Listener {
    private static final boolean DEBUG = LogUtils.isEnabled;
    // Baidu Ads
    private NativeResponse nativeResponse;
    private Context context;
    /**
     * Start of the network request; it is the base time of every reportCpm2 call in this class.
     */
    private long requestStartTime;
    /**
     * Start of the most recent material download; when both downloads start, the second assignment
     * overwrites the first.
     */
    private long loadStartTime;
    /**
     * Non-null once a download batch has begun; onAdLoaded uses it to ignore later responses, and
     * clear and onTimeout cancel it.
     */
    private BatchLoadTask s2sTask;
    private CpmRequest request;

    /**
     * Placement data: the page type selects the generator, the page id is the Baidu placement, and
     * the sale type field carries the Baidu app id that execute passes to setAppSid.
     */
    private CpmData property;
    /**
     * 用于渲染的Generator对象
     */
    private Generator generator;

    /**
     * 用于缓存处理
     */
    private CacheTypes.CacheKey cacheKey;

    public Baidu() {

    }

    /**
     * Takes the request from the config and keys the MemCache entry by the position and preload
     * flag of the config info.
     */
    public Baidu(ConfigInfo.Config mConfig, ICpmCallback callback) {
        context = AdsGlobalConfig.getContext();
        this.mConfig = mConfig;
        this.mConfigInfo = mConfig.getConfigInfo();
        this.mCpmCallback = callback;
        this.request = (CpmRequest) mConfig.getAbsRequest();
        cacheKey = new CacheTypes.CacheKey("baidu", mConfigInfo.getPosition(), mConfigInfo.getUsePreload());
    }

    /**
     * Failure path of the network request: only while a callback is attached does it mark the
     * instance finished, report the error (or -100 if cancelled) and hand the code to
     * onDspFailure.
     */
    private void setState(int errorCode) {
        if (DEBUG) {
            LogUtils.e("Baidu", "onError cpm = " + mConfig);
        }
        if (mCpmCallback != null) {
            isFinished = true;
            AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.DSP, "baidu", requestStartTime,
                    mConfigInfo.getPosition(), isCancel() ? -100 : errorCode, null);
            onDspFailure(errorCode);
        }
    }

    private void onAdLoaded(NativeResponse response) {
        if (DEBUG) {
            LogUtils.d("Baidu", "[onAdLoaded] Available=" + response.a(context) + ", cpm=" + mConfig);
        }
        // Responses that arrive after the request stopped running are dropped without any report.
        if (!isRunning()) {
            return;
        }
        // Only the first response per instance starts downloads; any later one finds a batch
        // already created.
        if (s2sTask != null) {
            return;
        }
        nativeResponse = response;
        // 按ui_type确定素材批量加载的类型
        int type = 1;
        if ("ui_type_gallery".equals(property.getPageType())) {
            type = 1;
        } else if ("ui_type_banner".equals(property.getPageType())) {
            type = 2;
        } else if ("ui_type_icon".equals(property.getPageType())) {
            type = 1;
        } else if ("ui_type_interstitial".equals(property.getPageType())) {
            type = 2;
        } else if ("ui_type_interstitial_full_screen".equals(property.getPageType())) {
            type = 2;
        } else {
            type = 2;
        }
        s2sTask = new BatchLoadTask(this, type, "baidu");
        if (!"ui_type_icon".equals(property.getPageType())) {
            loadStartTime = System.currentTimeMillis();
            DownloadHelper2.downloadMaterial(nativeResponse.c(), false,
                    s2sTask);

        }
        if (!"ui_type_gallery".equals(property.getPageType())) {
            loadStartTime = System.currentTimeMillis();
            DownloadHelper2.downloadMaterial(nativeResponse.d(), false,
                    s2sTask);
        }
        // Reports the request as succeeded (200) as soon as downloads are started, not when they
        // finish; a cancelled request is reported as -100 instead.
        AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.DSP, "baidu", requestStartTime,
                mConfigInfo.getPosition(), isCancel() ? -100 : 200, null);
    }


    /**
     * Rebuilds the placement data only when none exists or it is invalid. Each bundle lookup
     * passes the value found so far as its default, and fields that are never found are left unset
     * on the new CpmData.
     */
    private void buildProperty(DspNode node) {
        String platId = null, pageType = null, pageId = null;
        if (property == null || !property.isValid()) {
            property = new CpmData();
            if (node != null && node.bundle != null) {
                for (Node child : (Collection<Node>) node.bundle) {
                    pageType = DspParserUtils.getStringElement(child, "ui_type", pageType);
                    pageId = DspParserUtils.getStringElement(child, "placement_id", pageId);
                    platId = DspParserUtils.getStringElement(child, "app_id", platId);
                }
            }

            property.setUuid("baidu");
            if (pageType != null) {
                property.setPageType(pageType);
            }
            if (pageId != null) {
                property.setPageId(pageId);
            }
            if (platId != null) {
                property.setSaleType(platId);
            }
        }
    }

    @Override
    public void buildRequest(int position, String pageId, DspNode node) {
        // Must run first, because the request built next carries this same property object as its
        // data.
        buildProperty(node);
        request = new CpmRequest();
        request.setClassPathName(Baidu.class.getName());
        request.setPageId(pageId);
        request.setPosition(position);
        request.setData(property);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void clear() {
        // Releases the context, response and callback, drops the cached response, cancels any
        // running download batch and destroys the generator.
        super.clear();
        if (DEBUG) {
            LogUtils.d("Baidu", "clear.");
        }
        context = null;
        nativeResponse = null;
        mCpmCallback = null;

        MemCache.getInstance().remove(cacheKey);
        if (s2sTask != null) {
            s2sTask.onCancel();
        }
        if (generator != null) {
            generator.destroy2();
        }
    }

    @Override
    public void execute() {
        super.execute();
        if (DEBUG) {
            LogUtils.d("Baidu", mConfig.getDspName() + " is executing with mCacheKey = " + cacheKey + " nativeAd = " + nativeResponse);
        }
        // The default constructor leaves cacheKey null, so it is rebuilt here from the config
        // info.
        if (cacheKey == null) {
            cacheKey = new CacheTypes.CacheKey("baidu", mConfigInfo.getPosition(), mConfigInfo.getUsePreload());
        }
        // Because of short-circuit evaluation, the cache is only checked when no response is held;
        // isCacheAvailable also stores the cached response into nativeResponse. Data type 2 is set
        // on this reuse path and 1 on the network path below.
        if (nativeResponse != null || isCacheAvailable()) {
            if (request != null) {
                request.setDataType(2);
            }
            if (mCpmCallback != null) {
                mConfig.setDataType(2);
                onDspSuccess();
            }
        } else {
            // Falls back to the request's own data when buildRequest did not set property on this
            // instance.
            if (property == null) {
                property = request.getData();
            }
            if (DEBUG) {
                LogUtils.d("Baidu", "placementId:" + property.getPageId());
            }
            if (DEBUG) {
                LogUtils.d("Baidu", "appId:" + property.getSaleType());
            }
            mConfig.setDataType(1);
            request.setDataType(1);
            requestStartTime = System.currentTimeMillis();
            // The sale type field holds the app id here, matching how buildProperty and
            // getStartupRequest fill it.
            com.baidu.mobads.AdView.setAppSid(context, property.getSaleType());
            com.baidu.mobad.feeds.BaiduNative baiduNativeAd = new com.baidu.mobad.feeds.BaiduNative(context, property.getPageId(),
                    new com.baidu.mobad.feeds.BaiduNative.BaiduNativeNetworkListener() {
                        @Override
                        public void onNativeFail(NativeErrorCode reason) {
                            if (DEBUG) {
                                LogUtils.w("Baidu", "onNativeFail reason:" + reason.name());
                            }
                            // The error code is the ordinal of the SDK failure reason, so its
                            // value depends on the constant order in NativeErrorCode.
                            setState(reason.ordinal()); //根据百度返回的失败原因ordinal做为错误码上报
                        }

                        @Override
                        public void onNativeLoad(List<NativeResponse> nativeResponses) {
                            // Only the first response is used; an empty list neither succeeds nor
                            // fails the request.
                            if (nativeResponses.size() > 0) {
                                onAdLoaded(nativeResponses.get(0));
                            }
                        }
                    });

            baiduNativeAd.makeRequest(new com.baidu.mobad.feeds.RequestParameters.Builder().downloadAppConfirmPolicy(1).build());
        }
    }

    public NativeResponse getNativeAd() {
        return nativeResponse;
    }

    public CpmData getProperty() {
        return property;
    }

    @Override
    public AbsRequest getRequest() {
        return request;
    }

    @Override
    public CpmRequest getStartupRequest(String slotId) {
        int adPosition = StartupAdClient.getInstance().getPositionId();
        StartupDspConfigNode configNode = StartupAdClient.getInstance().getStartupDspConfigNode();
        if (configNode == null) {
            if (DEBUG) {
                LogUtils.e("Baidu", "startupDspConfigNode == null !");
            }
            configNode = new StartupDspConfigNode();
        }
        CpmRequest mRequest = new CpmRequest<CpmData>();
        mRequest.setPosition(adPosition);
        mRequest.setPageId("startup_page_id");
        mRequest.setSaleType("cpm");
        mRequest.setClassPathName(Baidu.class.getName());
        //设置data的数据供展示使用
        CpmData mData = new CpmData();
        mData.setUuid("baidu");
        // Same mapping as buildProperty: the app id goes in the sale type and the unit id in the
        // page id.
        mData.setSaleType(configNode.getBaiduAppId());
        mData.setPageId(configNode.getBaiduUnitId());
        mData.setPageType(configNode.getBaiduUiType());
        mRequest.setData(mData);
        return mRequest;
    }

    @Override
    public boolean isCacheAvailable() {
        CacheTypes.CacheValue cacheValue = MemCache.getInstance().get2(cacheKey);
        if (cacheValue == null || !(cacheValue.getData() instanceof NativeResponse)) {
            return false;
        }
        nativeResponse = (NativeResponse) cacheValue.getData();
        return nativeResponse != null;
    }

    /**
     * 百度广告UI的渲染展示
     */
    @Override
    public void layout(DspRender render) {
        // Without a base layout nothing is rendered and the generator is left as it was.
        if (!render.hasBaseLayout()) {
            return;
        }
        if (DEBUG) {
            LogUtils.d("Baidu", "layout with " + render.getViewRequest());
        }
        // Property is replaced by the render's request data, so the page type comes from the
        // request being shown rather than from buildProperty.
        property = ((CpmRequest) render.getViewRequest()).getData();
        // Removes the cached response before display, so a later isCacheAvailable on this key
        // returns false instead of reusing the same ad.
        MemCache.getInstance().remove(cacheKey);
        render.getBaseLayout().setAdJson("baidu");
        if ("ui_type_gallery".equals(property.getPageType())) {//gallery
            if (DEBUG) {
                LogUtils.d("Baidu", "[Baidu] layout(): uiType = ui_type_gallery");
            }
            generator = new GalleryGenerator(mConfig, request, render, getNativeAd());
        } else if ("ui_type_banner".equals(property.getPageType())) { //banner
            if (DEBUG) {
                LogUtils.d("Baidu", "[Baidu] layout(): uiType = ui_type_banner");
            }
            generator = new BannerGenerator(mConfig, request, render, getNativeAd());
        } else if ("ui_type_icon".equals(property.getPageType())) { //icon
            if (DEBUG) {
                LogUtils.d("Baidu", "[Baidu] layout(): uiType = ui_type_icon");
            }
            generator = new IconGenerator(mConfig, request, render, getNativeAd());
        } else if ("ui_type_interstitial".equals(property.getPageType())) { //interstital
            if (DEBUG) {
                LogUtils.d("Baidu", "[Baidu] layout(): uiType = ui_type_interstitial");
            }
            generator = new InterstitialGenerator(mConfig, request, render, getNativeAd());
        } else if ("ui_type_interstitial_full_screen".equals(property.getPageType())) { //interstital full screen
            if (DEBUG) {
                LogUtils.d("Baidu", "[Baidu] layout(): uiType = ui_type_interstitial_full_screen");
            }
            generator = new InterstitialFullScreenGenerator(mConfig, request, render, getNativeAd());
        } else {
            if (DEBUG) {
                Toast.makeText(AdsGlobalConfig.getContext(), "广告配置的ui_type错误", Toast.LENGTH_SHORT).show();
            }
        }
        if (generator != null) {
            if (DEBUG) {
                LogUtils.d("Baidu", "[Baidu] layout(): generator()");
            }
            generator.generateNoCallback();
        }
    }

    @Override
    public void onError(int errorCode) {
        if (DEBUG) {
            LogUtils.d(Baidu.class.getSimpleName(), "Download BaiduAd image resources error. 上报百度LoadMaterial ，errorCode : " + errorCode);
        }
        // Any download error fails the request with the fixed code -1000, while the material
        // report carries the real code; the failure callback is skipped once the request stopped
        // running.
        isFinished = true;
        if (mCpmCallback != null && isRunning()) {
            this.onDspFailure(-1000);
        }

        AdAnalytics.reportMaterial2(mConfig.getAbsRequest().getDspExactName(), mConfig.getAbsRequest().getAdType(), loadStartTime,
                "cpm", null, errorCode);
    }

    @Override
    public void onSuccess(boolean cache) {
        if (DEBUG) {
            LogUtils.d(Baidu.class.getSimpleName(), "Donwload BaiduAd image resources succeed cached = [" + cache + "");
        }
        isFinished = true;
        if (mCpmCallback != null && isRunning()) {
            if (DEBUG) {
                LogUtils.d(Baidu.class.getSimpleName(), "Download BaiduAd image resources succeed. mCpmCallback != null && isRunning().");
            }
            // Caches the response for the configured expire time before signalling success, so a
            // later execute can reuse it through isCacheAvailable.
            MemCache.getInstance().put(cacheKey, new CacheTypes.CacheValue(nativeResponse, mConfig.getExpireTime()));
            onDspSuccess();
        }
        if (DEBUG) {
            LogUtils.d(Baidu.class.getSimpleName(), "Donwload BaiduAd image resources onSuccess called data type = [" + mConfig.getDataType() + "]");
        }

        // Material success is reported only for fresh downloads, not for ones served from cache.
        if (!cache) {
            if (DEBUG) {
                LogUtils.d(Baidu.class.getSimpleName(), "Donwload BaiduAd image resources onSuccess load material");
            }
            AdAnalytics.reportMaterial2(mConfig.getAbsRequest().getDspExactName(), mConfig.getAbsRequest().getAdType(), loadStartTime,
                    "cpm", null, 200);
        }
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        // Only an unfinished request with a callback has its downloads cancelled and a -100
        // reported; finished requests were already reported by the other paths.
        if (mCpmCallback != null && !isFinished) {
            if (s2sTask != null) {
                s2sTask.onCancel();
            }
            AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.DSP, "baidu", requestStartTime,
                    mConfigInfo.getPosition(), -100, null);
        }
    }

}
