/*
 * Acts as the Tencent native-ad source in the CPM flow. buildRequest or getStartupRequest builds a
 * TencentAdsData, and execute prefetches an ad through TencentAdsLoadTask and downloads its
 * images. render and layout later turn the ad into a view. A loaded ad is passed along through
 * adsBean and the MemCache entry under cacheKey: isCacheAvailable reads that entry back, and
 * renderView2 removes it once the ad is rendered. Image download results arrive through the
 * BatchLoadTask.Listener methods, which reach the CPM flow only while the dsp is running and its
 * callback is attached; the ui type selects both the renderType for downloads and the view
 * generator.
 */
package com.renvozo.business.ads.tencent;

import com.renvozo.business.ads.core.data.DownloadHelper2;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.cpm.CpmDsp;
import com.renvozo.business.ads.core.cpm.cache.CacheTypes;
import com.renvozo.business.ads.core.cpm.cache.MemCache;
import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.Generator;
import com.renvozo.business.ads.core.cpm.s2s.BatchLoadTask;
import com.renvozo.business.ads.core.callback.CountdownCallback;
import com.renvozo.business.ads.core.callback.ProgressCallback;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.data.AdReporter;
import com.renvozo.business.ads.core.dsp.bean.DspNode;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.dsp.bean.StartupDspConfigNode;
import com.renvozo.business.ads.core.dsp.xml.DspParserUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.business.ads.core.utils.Preconditions;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.tencent.generator.TencentBannerGenerator;
import com.renvozo.business.ads.tencent.generator.TencentGalleryGenerator;
import com.renvozo.business.ads.tencent.generator.TencentIconGenerator;
import com.renvozo.business.ads.tencent.generator.TencentInterstitialFullScreenGenerator;
import com.renvozo.business.ads.tencent.generator.TencentInterstitialGenerator;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * tencent渲染器
 */
public final class Tencent extends CpmDsp implements BatchLoadTask.Listener {

    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * 0 normally, and -1 after adStatusChanged sees no ad data or an APP status of 4; read through
     * getAdStatus.
     */
    private int adStatus = 0;

    /**
     * The constructor takes it from the config and buildRequest replaces it. renderView2 falls
     * back to the config's request when it is null.
     */
    private TencentAdsData request;

    /**
     * Filled only by fillProperties through buildRequest; when it is still null, execute uses the
     * request's properties instead.
     */
    private TencentProperties properties;

    private TencentAdsBean adsBean; // 加载后返回的广告数据

    /**
     * Set by renderView2 and kept so destroy can release it through destroy2.
     */
    private Generator viewGenerator;

    /**
     * Key of this dsp's MemCache entry, built from dsp name, position and usePreload; the no-arg
     * constructor leaves it null.
     */
    private CacheTypes.CacheKey cacheKey;

    /**
     * Receives image download results; this class is its listener, so onSuccess(boolean) and
     * onError(int) below are its callbacks.
     */
    private BatchLoadTask s2sCallback;

    /**
     * 1 for gallery and icon layouts and 2 for every other ui type; set in execute and handed to
     * BatchLoadTask.
     */
    private int renderType;

    /**
     * Start time of the latest material download, passed to reportMaterial2 when a download
     * finishes or fails.
     */
    private long loadTime;

    /**
     * Leaves config, callback, request and cache key unset.
     */
    public Tencent() {
    }

    /**
     * All three checks run before any field is set. The request is cast from the config's
     * AbsRequest, so that request must be a TencentAdsData.
     */
    public Tencent(@NonNull ConfigInfo.Config config, @NonNull ICpmCallback cpmCallback) {
        Preconditions.checkNotNull(config);
        Preconditions.checkNotNull(config.getConfigInfo());
        Preconditions.checkNotNull(cpmCallback);

        this.mConfig = config;
        this.mConfigInfo = config.getConfigInfo();
        this.mCpmCallback = cpmCallback;
        this.request = (TencentAdsData) mConfig.getAbsRequest();

        this.cacheKey = new CacheTypes.CacheKey(mConfig.getDspName(), mConfigInfo.getPosition(),
                mConfigInfo.getUsePreload());
    }

    /**
     * A new TencentProperties is built when none is held or the held one reports isValid();
     * otherwise the existing object is kept untouched. Each bundle node's lookup is handed the
     * value found so far. A field is only overwritten when a non-null value came back.
     */
    private void fillProperties(DspNode dspNode) {
        if (properties == null || properties.isValid()) {
            properties = new TencentProperties();

            String placementId = null, appId = null, uiType = null;
            if (dspNode != null && dspNode.bundle != null) {
                Collection<Node> bundle = dspNode.bundle;
                for (Node node : bundle) {
                    placementId = DspParserUtils.getStringElement(node, "tencent_pos_id", placementId);
                    appId = DspParserUtils.getStringElement(node, "tencent_app_id", appId);
                    uiType = DspParserUtils.getStringElement(node, "ui_type", uiType);
                }
            }
            if (placementId != null) {
                properties.posId = placementId;
            }
            if (appId != null) {
                properties.appId = appId;
            }
            if (uiType != null) {
                properties.uiType = uiType;
            }
        }
    }

    private void renderView2(DspRender dspRender) {
        // The bean is about to be shown, so its cache entry is dropped; after this,
        // isCacheAvailable returns false instead of handing out the same ad again.
        MemCache.getInstance().remove(getCacheKey()); // 移除缓存

        // Falls back to the config's request when this dsp holds none.
        if (request == null) {
            request = (TencentAdsData)mConfig.getAbsRequest();
        }

        dspRender.getBaseLayout().setAdJson("gdt");

        // The ui type string picks the generator, and each one gets the same config, request,
        // render target and loaded bean. Example: ui_type_banner builds a TencentBannerGenerator.
        if ("ui_type_gallery".equals(request.getProperties().uiType)) {
            if (DEBUG) LogUtils.debug("Tencent", "[Tencent] renderView(): uiType = ui_type_gallery");
            viewGenerator = new TencentGalleryGenerator(mConfig, request, dspRender, adsBean, this);
        } else if ("ui_type_banner".equals(request.getProperties().uiType)) {
            if (DEBUG) LogUtils.debug("Tencent", "[Tencent] renderView(): uiType = ui_type_banner");
            viewGenerator = new TencentBannerGenerator(mConfig, request, dspRender, adsBean, this);
        } else if ("ui_type_icon".equals(request.getProperties().uiType)) {
            if (DEBUG) LogUtils.debug("Tencent", "[Tencent] renderView(): uiType = ui_type_icon");
            viewGenerator = new TencentIconGenerator(mConfig, request, dspRender, adsBean, this);
        } else if ("ui_type_interstitial".equals(request.getProperties().uiType)) {
            if (DEBUG) LogUtils.debug("Tencent", "[Tencent] renderView(): uiType = ui_type_interstitial");
            viewGenerator = new TencentInterstitialGenerator(mConfig, request, dspRender, adsBean, this);
        }else if ("ui_type_interstitial_full_screen".equals(request.getProperties().uiType)) {
            if (DEBUG) LogUtils.debug("Tencent", "[Tencent] renderView(): uiType = ui_type_interstitial_full_screen");
            viewGenerator = new TencentInterstitialFullScreenGenerator(mConfig, request, dspRender, adsBean, this);
        }else {
            // An unknown ui type builds no view. Debug builds show a toast, and every build
            // returns with viewGenerator unchanged.
            if (DEBUG) {
                Toast.makeText(AdsGlobalConfig.getContext(), "广告配置的ui_type错误", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (DEBUG) LogUtils.debug("Tencent", "[Tencent] renderView(): generator()");
        viewGenerator.generateNoCallback();
    }

    /**
     * 腾讯广告统计广告状态
     */
    public void adStatusChanged(NativeADDataRef nativeADDataRef) {
        // No ad data maps to -1; otherwise an APP status of 4 maps to -1 and any other status maps
        // to 0.
        if (nativeADDataRef == null) {
            this.adStatus = -1;
        } else {
            this.adStatus = nativeADDataRef.getAPPStatus() == 4 ? -1 : 0;
        }
    }

    @Override
    public void buildRequest(int position, String pageId, DspNode dspNode) {
        if (DEBUG) LogUtils.debug("Tencent", "[buildRequest] position = " + position + " pageId = " + pageId + " dspNode = " + dspNode);
        // Properties are filled first so the new request below carries them.
        fillProperties(dspNode);
        // A fresh request replaces any earlier one on each call and records this class's fully
        // qualified name.
        request = new TencentAdsData();
        request.setClassPathName("com.renvozo.business.ads.tencent.Tencent");
        request.setProperties(properties);
        request.setPageId(pageId);
        request.setPosition(position);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void clear() {
        // destroy runs before the callback is dropped. Once mCpmCallback is null, the download
        // callbacks below stop reporting success or failure to the CPM flow.
        super.clear();
        destroy();
        mCpmCallback = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes this dsp's cached bean so a later isCacheAvailable cannot return it.
        MemCache.getInstance().remove(cacheKey);
        if (request != null) {
            // The request is reset rather than dropped, so getRequest still returns the object
            // after destroy.
            request.reset();
        }
        if (viewGenerator != null) {
            viewGenerator.destroy2();
        }
        adsBean = null;
    }

    @Override
    public void execute() {
        super.execute();
        // Sets the SDK's multi-process flag before each load.
        MultiProcessFlag.setMultiProcess(true);

        if (DEBUG) LogUtils.debug("Tencent", "execute: request = " + mConfig.getAbsRequest());
        // When buildRequest filled no properties, the request's own properties are used.
        if (properties == null) {
            properties = request.getProperties();
        }
        // 发请求前更新 position 信息
        properties.position = mConfigInfo.getPosition();

        // Example: ui_type_icon gives renderType 1 and ui_type_interstitial gives 2; an empty or
        // unknown ui type also gives 2.
        if ("ui_type_gallery".equals(properties.uiType)) {
            renderType = 1;
        } else if ("ui_type_banner".equals(properties.uiType)) {
            renderType = 2;
        } else if ("ui_type_icon".equals(properties.uiType)) {
            renderType = 1;
        } else if ("ui_type_interstitial".equals(properties.uiType)) {
            renderType = 2;
        }else if ("ui_type_interstitial_full_screen".equals(properties.uiType)) {
            renderType = 2;
        }else {
            renderType = 2;
        }

        // keepCallback is true here, so the load task keeps this callback even when it has to go
        // to the network.
        TencentAdsLoadTask loadTask = new TencentAdsLoadTask(AdsGlobalConfig.getContext(), this, properties, new TencentAdsLoadTask.LoadCallback() {
            @Override
            public void onSuccess(TencentAdsBean tencentAdsBean) {
                if (DEBUG) LogUtils.debug("Tencent", "[execute] tencentAdsBean = " + tencentAdsBean);
                // Results arriving after the dsp has stopped running are ignored, so a late
                // success neither sets isFinished nor starts downloads.
                if (isRunning()) {
                    isFinished = true;
                    adsBean = tencentAdsBean;

                    NativeADDataRef nativeADDataRef = tencentAdsBean.getNativeADDataRef();
                    if (null != nativeADDataRef) {

                        // The results of both downloads come back to onSuccess(boolean) or
                        // onError(int) on this object.
                        s2sCallback = new BatchLoadTask(Tencent.this, renderType, "gdt");
                        // Icon layouts download only the image, and gallery layouts only the icon,
                        // the one each shows. Every other ui type downloads both into the same callback.
                        if (!"ui_type_icon".equals(properties.uiType)) {
                            // loadTime is reset before each download, so when both start it holds
                            // the start time of the image download.
                            loadTime = System.currentTimeMillis();
                            DownloadHelper2.downloadMaterial(tencentAdsBean.getNativeADDataRef().getIconUrl(), false, s2sCallback);
                        }
                        if (!"ui_type_gallery".equals(properties.uiType)) {
                            loadTime = System.currentTimeMillis();
                            DownloadHelper2.downloadMaterial(tencentAdsBean.getNativeADDataRef().getImgUrl(), false, s2sCallback);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (DEBUG) LogUtils.debug("Tencent", "[execute] reason = " + errorCode);
                // Failures arriving after the dsp stopped running are dropped.
                if (isRunning()) {
                    onDspFailure(errorCode);
                }
            }
        }, request, true);
        loadTask.setConfig(mConfig);
        loadTask.load();
    }

    public int getAdStatus() {
        return adStatus;
    }

    public CacheTypes.CacheKey getCacheKey() {
        return cacheKey;
    }

    @Override
    public AbsRequest getRequest() {
        return request;
    }

    /**
     * Returns the bean from the last load or cache read, or null before any load or after destroy.
     * TencentAdsLoadTask checks it to skip a network request.
     */
    public Object getLoadData() {
        return adsBean;
    }

    @Override
    public TencentAdsData getStartupRequest(String pageId) {
        // Startup requests are built from the startup client's position and its config node rather
        // than from buildRequest, with a fixed page id and cpm sale type.
        int startupPositionId = StartupAdClient.getInstance().getPositionId();
        StartupDspConfigNode startupDspConfigNode = StartupAdClient.getInstance().getStartupDspConfigNode();

        // A missing node is replaced by an empty one so the reads below still work; the ui type,
        // app id and unit id then come from that empty node.
        if (startupDspConfigNode == null) {
            if (DEBUG) {
                LogUtils.warn("Tencent", "startupDspConfigNode == null !");
            }
            startupDspConfigNode = new StartupDspConfigNode();
        }

        TencentAdsData startupTencentAdsData = new TencentAdsData();
        startupTencentAdsData.setPosition(startupPositionId);
        startupTencentAdsData.setPageId("startup_page_id");
        startupTencentAdsData.setSaleType("cpm");
        startupTencentAdsData.setClassPathName("com.renvozo.business.ads.tencent.Tencent");
        TencentProperties properties = new TencentProperties();
        properties.position = startupPositionId;
        properties.uiType = startupDspConfigNode.getGdtUiType();
        properties.appId = startupDspConfigNode.getGdtAppId();
        properties.posId = startupDspConfigNode.getGdtUnitId();

        startupTencentAdsData.setProperties(properties);
        return startupTencentAdsData;
    }

    @Override
    public boolean isCacheAvailable() {
        // Besides answering, this copies the cached bean into adsBean, so getLoadData returns it
        // right after; TencentAdsLoadTask.load relies on this order. A cached value of any other
        // type counts as no cache.
        CacheTypes.CacheValue value = MemCache.getInstance().get2(cacheKey);
        if (value != null && value.getData() instanceof TencentAdsBean) {
            adsBean = (TencentAdsBean) value.getData();
            return adsBean != null;
        } else {
            return false;
        }
    }

    @Override
    public void layout(DspRender dspRender) {
        // Renders from the bean already held, without the checks and new load that render
        // performs.
        renderView2(dspRender);
    }

    @Override
    public void loadNext(int position, String pageId, ProgressCallback progressCallback) {
        if (DEBUG) LogUtils.debug("Tencent", "[loadNext] position = " + position);
        // 腾讯广告没有下一个广告的预加载，发起下一环节失败的callback
        if (progressCallback != null) {
            progressCallback.onProgress(-1);
        }
    }

    /*========================= S2S素材下载 ==========================*/

    @Override
    public void onError(int errorCode) {
        if (DEBUG) {
            LogUtils.debug("Tencent", "Download Gdt image resources error，上报腾讯LoadMaterial. errorCode : " + errorCode);
        }

        // Only while the callback is attached and the dsp is running does the failure reach the
        // CPM flow, with code -1000. The material report below is sent in every case, carrying the
        // download's own error code.
        if (mCpmCallback != null && isRunning()) {
            // [图片缓存失败处理] 收到素材回调，并且当前Dsp仍然可以加载，设置下一阶段或者执行失败
            onDspFailure(-1000);
        }

        //上报腾讯LoadMaterial
        AdAnalytics.reportMaterial2(
                mConfig.getAbsRequest().getDspExactName(),
                mConfig.getAbsRequest().getAdType(),
                loadTime,
                "cpm",
                null,
                errorCode);
    }

    @Override
    public void onSuccess(boolean cached) {
        if (DEBUG) {
            LogUtils.debug("Tencent", "Donwload Gdt image resources succeed cached = [" + cached + "]");
        }

        // The bean is cached with the config's expire time before onDspSuccess is called, so
        // anything reacting to the success can already find it through isCacheAvailable.
        if (mCpmCallback != null && isRunning()) {
            if (DEBUG) {
                LogUtils.debug("Tencent", "Download Gdt image resources succeed. mCpmCallback != null && isRunning().");
            }
            // 收到下载完成回调，并且环节仍然存活（时间未过期），更改Cpm对象状态
            MemCache.getInstance().put(cacheKey, new CacheTypes.CacheValue(adsBean, mConfig.getExpireTime()));

            onDspSuccess();

        }

        // Downloads served from cache are not reported; a fresh download is reported with code 200
        // and loadTime.
        if (!cached) {
            if (DEBUG) {
                LogUtils.debug("Tencent", "Donwload TencentAd image resources onSuccess load material");
            }

            //上报腾讯LoadMaterial
            AdAnalytics.reportMaterial2(
                    mConfig.getAbsRequest().getDspExactName(),
                    mConfig.getAbsRequest().getAdType(),
                    loadTime,
                    "cpm",
                    null,
                    200);
        }
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        // The timeout is reported only while a callback is attached, with code -100, the same code
        // the load task uses for timed-out results.
        if (mCpmCallback != null) {
            AdAnalytics.reportCpm2(
                    MtbAnalyticConstants.MtbReportAdActionEnum.DSP,
                    "gdt",
                    (long) (System.currentTimeMillis() - mConfig.getTimeout() * 60.0),
                    mConfigInfo.getPosition(),
                    -100,
                    null);
        }
    }

    @Override
    public void render(DspRender render, CountdownCallback countdownCallback) {
        super.render(render, countdownCallback);
        if (DEBUG) LogUtils.debug("Tencent", "[render] render = " + render + " DspRenderCallBack = " + countdownCallback + ":mConfig:" + mConfig);
        // Each check below fails the render through onDspRenderFailed and returns before any load.
        // The checks are: a missing config, a missing view request, no network, or no base layout.
        if (null == mConfig) {
            if (DEBUG) {
                LogUtils.error("Tencent", "mCpmObject is null !");
            }
            onDspRenderFailed();
            return;
        }


        final TencentAdsData tencentRequest = (TencentAdsData) render.getViewRequest();
        if (null == tencentRequest) {
            if (DEBUG) {
                LogUtils.error("Tencent", "tencentRequest is null !");
            }
            onDspRenderFailed();
            return;
        }

        if (!NetUtils.isNetworkAvailable()) {
            if (DEBUG) {
                LogUtils.error("Tencent", "network is not available!");
            }
            onDspRenderFailed();
            return;
        }

        MtbBaseLayout mtbBaseLayout = render.getBaseLayout();
        if (mtbBaseLayout == null) {
            if (DEBUG) {
                LogUtils.debug("Tencent", "[render][gdt] mtbBaseLayout is null");
            }
            onDspRenderFailed();
            return;
        }

        // 设置日志跟踪中dsp名称 gdt
        mtbBaseLayout.setAdJson("gdt");

        TencentProperties properties = tencentRequest.getProperties();
        // The position in the render request's properties is replaced by its ad type before
        // loading.
        properties.position = tencentRequest.getAdType();
        // Unlike execute, this load uses the layout's context and keeps its callback only when
        // render.isWaitLoad() is true. It reuses adsBean or the cache when present and otherwise
        // loads from the network.
        TencentAdsLoadTask loadTask = new TencentAdsLoadTask(render.getBaseLayout().getContext(), this, properties, new TencentAdsLoadTask.LoadCallback() {
            @Override
            public void onSuccess(TencentAdsBean tencentAdsBean) {
                if (DEBUG) LogUtils.debug("Tencent", "[onADLoadedSuccess] tencentAdsBean = " + tencentAdsBean);
                Tencent.this.adsBean = tencentAdsBean;
                // The view is built first; then the impression is reported with the render's load
                // params.
                Tencent.this.renderView2(render);
                TencentAdsReporter.uploadAdPvImp(tencentRequest, render.getLoadParams());
            }

            @Override
            public void onFailure(int errorCode) {
                if (DEBUG) LogUtils.debug("Tencent", "[onADLoadedFailed] reason = " + errorCode);
                // A load failure fails the render without the isRunning check that execute
                // applies.
                onDspRenderFailed();
            }
        }, request, render.isWaitLoad());

        loadTask.load();
    }


}
