/*
 * Connects the DFP native content ad source to the CPM dispatch flow. buildRequest parses a
 * DspNode bundle into a DfpRequest once. execute and render then either use a native ad already in
 * DfpMemoryCache under the request's unit id or start a DfpDownloader. renderDfpView picks a
 * layout generator by ui type on the main thread, and the generator answers through
 * onGeneratorSuccess or onGeneratorFail, which post render success or failure and then finish.
 * DfpRenderCallback turns download results into CPM success or failure, and the shared isFinished
 * flag keeps one round from being settled twice.
 */
package com.renvozo.business.ads.dfp;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.SplashImageHelper;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.callback.BooleanCallback;
import com.renvozo.business.ads.core.callback.CountdownCallback;
import com.renvozo.business.ads.core.callback.GeneratorCallback;
import com.renvozo.business.ads.core.callback.ProgressCallback;
import com.renvozo.business.ads.core.cpm.CpmDsp;
import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.ImpressionLogger;
import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.dsp.bean.DspNode;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.dsp.xml.DspParserUtils;
import com.renvozo.business.ads.core.utils.DeviceUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.dfp.callback.AdCallback;
import com.renvozo.business.ads.dfp.data.DfpMemoryCache;
import com.renvozo.business.ads.dfp.data.analytics.DfpAnalytics;
import com.renvozo.business.ads.dfp.data.bean.DfpInfoBean;
import com.renvozo.business.ads.dfp.data.bean.DfpNativeAd;
import com.renvozo.business.ads.dfp.downloader.DfpDownloader;
import com.renvozo.business.ads.dfp.generator.BaseDfpLayoutGenerator;
import com.renvozo.business.ads.dfp.generator.DfpBackgroundGenerator;
import com.renvozo.business.ads.dfp.generator.DfpBannerGenerator;
import com.renvozo.business.ads.dfp.generator.DfpGalleryGenerator;
import com.renvozo.business.ads.dfp.generator.DfpIconGenerator;
import com.renvozo.business.ads.dfp.generator.DfpInterstitialFullScreenGenerator;
import com.renvozo.business.ads.dfp.generator.DfpInterstitialGenerator;
import com.renvozo.business.ads.dfp.generator.DfpSplashGenerator;
import com.renvozo.business.ads.dfp.startup.StartupAdClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Node;

/**
 * DFP dsp
 */
public class DFP extends CpmDsp implements GeneratorCallback {
    /**
     * Debug logging and toasts are gated on these flags, copied from LogUtils when the class
     * loads.
     */
    private static final boolean DEBUG13 = LogUtils.DEBUG;
    private static final boolean DEBUG_TOAST = LogUtils.DEBUG_TOAST;

    /**
     * Current request, set by the constructor, by buildRequest when still null, or replaced in
     * render by the view request of the DspRender being drawn. Its unit id for the ui type is the
     * key into DfpMemoryCache throughout this class.
     */
    private DfpRequest request;
    /**
     * DspRender from the latest successful render call; read later by the generator callbacks, the
     * load callback and execute for its base layout, view request, wait flag and load params.
     */
    private DspRender renderData;
    /**
     * Downloader started by execute or render, kept so destroy can release it; preload,
     * preloadMainAds and loadNext start downloaders that are not stored here.
     */
    private DfpDownloader loader;
    /**
     * Generator created by the last ui type dispatch; destroyed in clear and in destroy.
     */
    private BaseDfpLayoutGenerator generator;
    /**
     * Counts preload calls; once it reaches 1, later preload calls on this instance return at
     * once.
     */
    private int preloadCount = 0;

    /**
     * Leaves request null so that buildRequest creates it later.
     */
    public DFP() {

    }

    /**
     * 构造器，方便传递参数
     */
    public DFP(ConfigInfo.Config mConfig, ICpmCallback mCpmCallback) {
        // Takes config, config info and callback from the CPM config; the config's request must be
        // a DfpRequest or the cast throws ClassCastException, and because request is then
        // non-null, buildRequest keeps it instead of parsing a node.
        this.mConfigInfo = mConfig.getConfigInfo();
        this.mConfig = mConfig;
        this.mCpmCallback = mCpmCallback;
        this.request = (DfpRequest) mConfig.getAbsRequest();
    }

    /**
     * 加载第一张大图和logo图
     */
    private void reportNativeAds(NativeContentAd nativeAd) {
        // A null ad gives nothing to prefetch.
        if (nativeAd == null) {
            return;
        }
        // Exactly two URLs are handed over, first image then logo, for the splash image helper to
        // load ahead of display; both callers in this class only do this for the startup position.
        List<String> cacheUrls = new ArrayList<>();
        cacheUrls.add(DfpDownloader.getFirstImageUrl(nativeAd));
        cacheUrls.add(DfpDownloader.getLogoUrl(nativeAd));
        SplashImageHelper.getInstance().loadDfpBitmaps2(cacheUrls);
    }

    /**
     * 加载DFP view
     */
    private void renderDfpView(DspRender render) {
        if (DEBUG13) {
            LogUtils.i("DFP", "renderDfpView render = " + render);
        }

        // The request is attached to the render as its view request even when the network check
        // below fails.
        render.setViewRequest(request);
        // Without a network the render fails at once: failure, then finish, are reported and no
        // generator is built.
        if (!NetUtils.isNetworkAvailable()) { // 无网
            if (DEBUG13) LogUtils.e("DFP", "[renderDfpView] network is unavailable, return.");
            onDspRenderFailed();
            onDspRenderFinished();
            return;
        }
        // The ui type selects the generator; the unit id is chosen by the request for that ui type
        // and is also the cache key.
        final String uiType = request.getDfpUiType();
        final String unitId = request.getUnitIdForUiType(); // 获取unitId
        // The bean carries unit id, ui type, ad type as position, the ad request, data type and
        // the cached native ad for this unit id, which is null when nothing is cached; generators
        // read their input from it.
        final DfpInfoBean bean = new DfpInfoBean();
        bean.dfpUnitId = unitId;
        bean.uiType = request.getDfpUiType();
        bean.position = request.getAdType();
        bean.adRequest = request.getAdRequest();
        bean.adLoadType = request.getDataType();
        bean.dfpNativeAd = DfpMemoryCache.getInstance().getNativeAd(unitId);
        // UI线程处理
        if (DeviceUtils.isMainThread()) {
            if (DEBUG13) LogUtils.i("DFP", "[renderDfpView] is on main thread, generator.");
            generateDfpViewByUiType(uiType, render, bean);
        } else {
            if (DEBUG13) LogUtils.d("DFP", "[renderDfpView] is not on main thread, run on ui thread.");
            // Off the main thread, generation is posted to the front of the UI queue, so
            // generators are created and run on the main thread in both branches; uiType, render
            // and bean are captured by the Runnable.
            ScreenUtils.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG13) LogUtils.d("DFP", "[renderDfpView] is not on main thread, runnable run().");
                    generateDfpViewByUiType(uiType, render, bean);
                }
            });
        }
    }

    /**
     * Each create method stores its generator in the field before calling generate, so clear and
     * destroy can reach it; generate receives this class as the GeneratorCallback that later gets
     * onGeneratorSuccess or onGeneratorFail.
     */
    private void createIconGenerator(DspRender render, DfpInfoBean bean) {
        if (DEBUG13) LogUtils.i("DFP", "[onCreateIconGenerator] START.");
        generator = new DfpIconGenerator(mConfig, request, render, bean);
        generator.generate(this);
        if (DEBUG13) LogUtils.i("DFP", "[onCreateIconGenerator] END.");
    }

    /**
     * uiType must not be null, since a switch on a String calls hashCode on it. Each known type
     * string maps to one generator class, for example ui_type_banner builds DfpBannerGenerator
     * through createShareSaveGenerator and ui_type_gallery builds DfpGalleryGenerator.
     */
    private void generateDfpViewByUiType(String uiType, DspRender render, DfpInfoBean bean) {
        switch (uiType) {
            case "ui_type_splash": { // 开屏大图
                if (DEBUG13) {
                    LogUtils.i("DFP", "[DFP] generatorDFPViewByUiType(): uiType = ui_type_splash");
                }
                createSplashGenerator(render, bean);

                break;
            }
            case "ui_type_icon": { // icon广告位
                if (DEBUG13) {
                    LogUtils.i("DFP", "[DFP] generatorDFPViewByUiType(): uiType = ui_type_icon");
                }
                createIconGenerator(render, bean);
                break;
            }
            case "ui_type_background_screen": { // 背景大图
                if (DEBUG13) {
                    LogUtils.i("DFP", "[DFP] generatorDFPViewByUiType(): uiType = ui_type_background_screen");
                }
                createBackgroundGenerator(render, bean);
                break;
            }
            case "ui_type_banner": { // 轮播位
                if (DEBUG13) {
                    LogUtils.i("DFP", "[DFP] generatorDFPViewByUiType(): uiType = ui_type_banner");
                }
                createShareSaveGenerator(render, bean);
                break;
            }
            case "ui_type_gallery": { // gallery
                if (DEBUG13) {
                    LogUtils.i("DFP", "[DFP] generatorDFPViewByUiType(): uiType = ui_type_gallery");
                }
                createImagePicGenerator(render, bean);
                break;
            }
            case "ui_type_interstitial": { // 插屏
                if (DEBUG13) {
                    LogUtils.i("DFP", "[DFP] generatorDFPViewByUiType(): uiType = ui_type_interstitial");
                }
                createInterstitialGenerator(render, bean);

                break;
            }
            case "ui_type_interstitial_full_screen": { // 全屏插屏
                if (DEBUG13) {
                    LogUtils.i("DFP", "[DFP] generatorDFPViewByUiType(): uiType = ui_type_interstitial_full_screen");
                }
                createInterstitialFullScreenGenerator(render, bean);
                break;
            }
            // An unknown ui type only logs, plus a toast when DEBUG13 is set, and returns without
            // building a generator.
            default: {
                if (DEBUG13) {
                    Toast.makeText(AdsGlobalConfig.getContext(), "广告配置的ui_type错误", Toast.LENGTH_SHORT).show();
                }
                if (DEBUG13) {
                    LogUtils.e("DFP", "[renderDfpView] 未知UiType，无法渲染！ uiType : " + uiType);
                }
                return;
            }
        }
    }

    /**
     * Splash ui type, with the same store-then-generate order as the other create methods.
     */
    private void createSplashGenerator(DspRender render, DfpInfoBean bean) {
        if (DEBUG13) LogUtils.i("DFP", "[onCreateSplashGenerator] START.");
        generator = new DfpSplashGenerator(mConfig, request, render, bean);
        generator.generate(this);
        if (DEBUG13) LogUtils.i("DFP", "[onCreateSplashGenerator] END.");
    }

    private void createBackgroundGenerator(DspRender render, DfpInfoBean bean) {
        if (DEBUG13) LogUtils.i("DFP", "[onCreateBackgroundGenerator] START.");
        generator = new DfpBackgroundGenerator(mConfig, request, render, bean);
        generator.generate(this);
        if (DEBUG13) LogUtils.i("DFP", "[onCreateBackgroundGenerator] END.");
    }

    private void createShareSaveGenerator(DspRender render, DfpInfoBean bean) {
        if (DEBUG13) LogUtils.i("DFP", "[onCreateShareSaveGenerator] START.");
        generator = new DfpBannerGenerator(mConfig, request, render, bean);
        generator.generate(this);
        if (DEBUG13) LogUtils.i("DFP", "[onCreateShareSaveGenerator] END.");
    }

    private void createImagePicGenerator(DspRender render, DfpInfoBean bean) {
        if (DEBUG13) LogUtils.i("DFP", "[onCreateImagePicGenerator] START.");
        generator = new DfpGalleryGenerator(mConfig, request, render, bean);
        generator.generate(this);
        if (DEBUG13) LogUtils.i("DFP", "[onCreateImagePicGenerator] END.");
    }

    private void createInterstitialGenerator(DspRender render, DfpInfoBean bean) {
        if (DEBUG13) LogUtils.i("DFP", "[onCreateInterstitialGenerator] START.");
        generator = new DfpInterstitialGenerator(mConfig, request, render, bean);
        generator.generate(this);
        if (DEBUG13) LogUtils.i("DFP", "[onCreateInterstitialGenerator] END.");
    }

    private void createInterstitialFullScreenGenerator(DspRender render, DfpInfoBean bean) {
        if (DEBUG13) LogUtils.i("DFP", "[DFP] onCreateInterstitialFullScreenGenerator(): START");
        generator = new DfpInterstitialFullScreenGenerator(mConfig, request, render, bean);
        generator.generate(this);
        if (DEBUG13) LogUtils.i("DFP", "[DFP] onCreateInterstitialFullScreenGenerator(): END");
    }

    /**
     * Builds the request only when none exists yet, so a request from the constructor or an
     * earlier call is kept and these arguments are then ignored.
     */
    @Override
    public void buildRequest(int position, String pageId, DspNode dspNode) {
        if (DEBUG13) LogUtils.i("DFP", "dfp buildRequest position = " + position + ", pageId = " + pageId);
        if (this.request == null) {
            // isCircleView defaults to true and every other value to null when the node or its
            // bundle is missing.
            boolean isCircleView = true;
            String dfpUnitId = null;
            String dfpTWUnitId = null;
            String dfpMOUnitId = null;
            String dfpHKUnitId = null;
            String dfpUiType = null;
            if (dspNode != null) {
                if (DEBUG13) LogUtils.i("DFP", "dspNode:" + dspNode);
                Collection<Node> dspNodeBundle = dspNode.bundle;
                if (dspNodeBundle != null) {
                    // Each lookup is given the value found so far as its third argument, and the
                    // loop keeps the result from the last node, so with several bundle nodes each
                    // field ends with whatever the final node's lookup returns.
                    for (Node node : dspNodeBundle) {
                        // 解析unitId
                        dfpUnitId = DspParserUtils.getStringElement(node, "dfp_unit_id", dfpUnitId);
                        // 解析uiType
                        dfpUiType = DspParserUtils.getStringElement(node, "ui_type", dfpUiType);
                        // 解析TW的unitId
                        dfpTWUnitId = DspParserUtils.getStringElement(node, "dfp_tw_unit_id", dfpTWUnitId);
                        // 解析MO的unitId
                        dfpMOUnitId = DspParserUtils.getStringElement(node, "dfp_mo_unit_id", dfpMOUnitId);
                        // 解析HK的unitId
                        dfpHKUnitId = DspParserUtils.getStringElement(node, "dfp_hk_unit_id", dfpHKUnitId);
                        // 解析isCircleView
                        isCircleView = DspParserUtils.getBooleanElement(node, "dfp_is_circle_view", isCircleView);
                    }
                }
            }

            final DfpRequest.Builder builder = new DfpRequest.Builder();
            builder.setPosition(position);
            builder.setCircleView(isCircleView);
            // Null or empty strings are skipped, leaving the builder's own value for that field;
            // position and the circle flag are always set.
            if (!TextUtils.isEmpty(dfpUnitId)) {
                builder.setDfpUnitId(dfpUnitId);
            }
            if (!TextUtils.isEmpty(dfpUiType)) {
                builder.setDfpUiTypeName(dfpUiType);
            }
            if (!TextUtils.isEmpty(dfpTWUnitId)) {
                builder.setDfpTwUnitId(dfpTWUnitId);
            }
            if (!TextUtils.isEmpty(dfpMOUnitId)) {
                builder.setDfpMoUnitId(dfpMOUnitId);
            }
            if (!TextUtils.isEmpty(dfpHKUnitId)) {
                builder.setDfpHkUnitId(dfpHKUnitId);
            }
            if (!TextUtils.isEmpty(pageId)) {
                builder.setPageId(pageId);
            }
            if (DEBUG13) {
                LogUtils.v("DFP",
                        "dfp buildRequest: "
                                + "\nposition : " + position
                                + "\npageId : " + pageId
                                + "\ndfpUnitId : " + dfpUnitId
                                + "\ndfpUiType : " + dfpUiType
                                + "\ndfpTWUnitId : " + dfpTWUnitId
                                + "\ndfpMOUnitId : " + dfpMOUnitId
                                + "\ndfpHKUnitId : " + dfpHKUnitId
                                + "\nisCircleView : " + isCircleView
                );
            }
            // The built request becomes the shared field used by execute, render and both cache
            // checks.
            this.request = builder.build();
        }
    }

    /**
     * Does nothing; stopping work goes through clear and destroy.
     */
    @Override
    public void cancel() {
    }

    @Override
    public void clear() {
        if (DEBUG13) {
            LogUtils.i("DFP", "DFP clear()");
        }
        // Parent state is cleared first, then the generator is destroyed and the CPM callback
        // dropped; with mCpmCallback null, a later result in DfpRenderCallback no longer reaches
        // onSuccess or onFailure of the CPM layer.
        super.clear();

        if (generator != null) {
            generator.destroy2();
        }
        mCpmCallback = null;
    }

    @Override
    public void destroy() {
        // Finish is reported before anything is released; then render data, request, loader and
        // generator are released in that order, clear destroys the generator again if present and
        // drops the callback, and the parent destroy runs last.
        if (DEBUG13) {
            LogUtils.i("DFP", "DFP destroy");
        }
        //立即回调onDspRenderFinish,通知业务层清除当前request
        onDspRenderFinished();
        if (renderData != null) {
            renderData.destroy();
        }
        if (request != null) {
            request.destroy();
        }
        if (loader != null) {
            loader.release();
        }
        if (generator != null) {
            generator.destroy2();
        }
        clear();
        super.destroy();
    }

    @Override
    public void execute() {
        if (DEBUG13) {
            LogUtils.i("DFP", "excute adTag : ");
        }
        // After the parent execute, a cached native ad for this unit id goes straight to
        // onDspSuccess; otherwise a cache-only load starts.
        super.execute();

        if (isCacheAvailable()) { // 已缓存
            if (request != null) {
                // Data type 2 marks a cached result on both request and config; the fresh-load
                // path in DfpRenderCallback sets 1 instead.
                request.setDataType(2);
            }
            if (mConfig != null) {
                mConfig.setDataType(2);
            }

            // 开屏位加载大图和logo图
            if (com.renvozo.business.ads.core.StartupAdClient.getInstance().isPositionMatch(mConfig.getConfigInfo().getPosition())) {
                // For the startup position, the cached ad's first image and logo are prefetched
                // before success is reported.
                String unitId = request.getUnitIdForUiType(); // 获取unitId
                DfpNativeAd dfpNativeAd=DfpMemoryCache.getInstance().getNativeAd(unitId);
                if (dfpNativeAd!=null) {
                    reportNativeAds(dfpNativeAd.contentAd);
                }
            }

            onDspSuccess();
        } else { // 无缓存
            DfpRequest dfpRequest = request;


            AdLoadParams loadParams=null;
            if (renderData != null) {
                loadParams = renderData.getLoadParams();
            }
            // The true flag makes this a cache-only load: on success DfpRenderCallback reports CPM
            // success and may prefetch splash images, but never renders. renderData can still be
            // null here, in which case null load params are passed; hashCode() tags the load with
            // this instance.
            loader = new DfpDownloader(dfpRequest, new DfpRenderCallback(this,true),loadParams, hashCode());
            loader.load();
        }
    }

    @Override
    public AbsRequest getRequest() {
        return request;
    }

    /**
     * Delegates to the dfp package's StartupAdClient, not the core class of the same name, to
     * build a request for the given DSP name.
     */
    @Override
    public AbsRequest getStartupRequest(String dspExactName) {
        // 构建一个AbsRequest
        return StartupAdClient.createStartupRequest(dspExactName);
    }

    /**
     * Only checks DfpMemoryCache by the request's unit id; with no request yet it returns false.
     */
    @Override
    public boolean isCacheAvailable() {
        if (DEBUG13) {
            LogUtils.v("DFP", "hasCache start.");
        }
        if (request != null) {
            String unitId = request.getUnitIdForUiType(); // 获取unitId
            boolean isCached = DfpMemoryCache.getInstance().isCached(unitId);
            if (DEBUG13) {
                LogUtils.v("DFP", "hasCache " + "\nunitId   : " + unitId + "\nisCached : " + isCached);
            }
            return isCached;
        }
        return false;
    }

    /**
     * Stricter than isCacheAvailable: true only when the cached ad's loadedHashCode equals this
     * instance's hashCode, the value passed to every DfpDownloader this class creates, so an ad
     * cached under the same unit id by another DFP instance yields false.
     */
    @Override
    public boolean isCacheOwnLoaded() {
        if (DEBUG13) LogUtils.v("DFP", "[CPMTest] isCacheOwnLoaded start.");
        if (request != null) {
            String unitId = request.getUnitIdForUiType(); // 获取unitId
            DfpNativeAd dfpNativeAd = DfpMemoryCache.getInstance().getNativeAd(unitId);
            if (DEBUG13) LogUtils.v("DFP", "hasCache " + "\nunitId   : " + unitId + "\ncached : " + dfpNativeAd);
            if (dfpNativeAd != null && dfpNativeAd.loadedHashCode == hashCode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike render, this neither checks the cache nor starts a load; the bean built in
     * renderDfpView picks up whatever DfpMemoryCache holds for the unit id, possibly null.
     */
    @Override
    public void layout(DspRender dspRender) {
        if (DEBUG13) {
            LogUtils.v("DFP", "layout start.");
        }
        if (mConfig != null && request != null) {
            if (DEBUG13) {
                LogUtils.i("DFP", "layout position : " + mConfigInfo.getPosition() + ", unitId : " + request.getUnitIdForUiType());
            }
        }
        renderDfpView(dspRender);
    }

    @Override
    public void loadNext(int position, String dspName, ProgressCallback callback) {
        if (DEBUG13) {
            LogUtils.i("DFP", "[loadNext] DFP loadNext position = " + position + ", dspName : " + dspName);
        }
        DfpRequest request;
        // The startup position gets a newly built startup request for the DSP name; any other
        // position reuses and mutates the shared request, so its DSP name and position change for
        // later calls too.
        if (com.renvozo.business.ads.core.StartupAdClient.getInstance().getPositionId() == position) {
            if (DEBUG13) LogUtils.i("DFP", "[loadNext] DFP loadNext 是开屏位");
            request = StartupAdClient.createStartupRequest(dspName);
        } else {
            request = (DfpRequest) getRequest();
            request.setDspExactName(dspName);
            request.setPosition(position);
        }
        // This download has no callback and is not stored in loader, so destroy does not release
        // it and no CPM result comes from it.
        new DfpDownloader(request, hashCode()).load();
    }

    @Override
    public void onGeneratorFail() {
        if (DEBUG13) {
            LogUtils.i("DFP", "[dfp] [onGeneratorFail].");
        }
        // The layout's ad json is emptied on the calling thread, while the failure and finish
        // callbacks below are posted to the front of the UI queue.
        if (renderData != null && renderData.hasBaseLayout()) {
            if (DEBUG13) {
                LogUtils.i("DFP", "[dfp] [onGeneratorFail] setAdJson(null).");
            }
            renderData.getBaseLayout().setAdJson("");
        }
        ScreenUtils.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (DEBUG13) {
                    LogUtils.d("DFP", "[dfp] [onGeneratorFail] run main thread, call onDspRenderFailed, onDspRenderFinished.");
                }
                // 统计渲染回调
                onDspRenderFailed();
                onDspRenderFinished();
            }
        });
    }

    @Override
    public void onGeneratorSuccess() {
        if (DEBUG13) {
            LogUtils.i("DFP", "[dfp] onGeneratorSuccess.");
        }
        // All success work runs posted to the front of the UI queue, so it happens on the main
        // thread after generation returns.
        ScreenUtils.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (renderData != null && renderData.hasBaseLayout()
                        && renderData.hasViewRequest()) {
                    // Whenever the resume callback is called with false, a pre-impression and
                    // another impression are logged; this is on top of the impression logged
                    // unconditionally just below.
                    renderData.getBaseLayout().setMtbResumeCallback(new BooleanCallback() {
                        @Override
                        public void onResult(boolean data) {
                            if (!data) {
                                ImpressionLogger.logPreImpression2(renderData.getViewRequest().getAdType(), "dfp", false);
                                AdLoadParams loadParams=null;
                                if (renderData != null) {
                                    loadParams = renderData.getLoadParams();
                                }
                                DfpAnalytics.logAdImpression(request, loadParams);
                            }
                        }
                    });
                }

                // 上报广告曝光
                AdLoadParams loadParams=null;
                if (renderData != null) {
                    loadParams = renderData.getLoadParams();
                }
                DfpAnalytics.logAdImpression(request, loadParams);


                if (DEBUG_TOAST && DEBUG13) {
                    Toast.makeText(AdsGlobalConfig.getContext(), "DFP展示成功"
                            + "\nposition   = " + request.getAdType()
                            + "\ndspName    = " + request.getDspExactName()
                            + "\nunitId     = " + request.getUnitIdForUiType(), Toast.LENGTH_LONG).show();
                }
                if (DEBUG13) {
                    LogUtils.i("DFP", "[dfp] onGeneratorSuccess, run main thread,onDspRenderSuccess onDspRenderFinished");
                }
                // 统计渲染回调
                long delayVisible = SettingsManager.getSplashDuration();
                onDspRenderSuccess(delayVisible);
                onDspRenderFinished();
            }
        });
    }

    @Override
    public void onTimeout() {
        // Only a round not yet finished is closed here: finish is reported and, if a request
        // exists, a CPM report goes out with the current time and status -100, which the log names
        // as the timeout state.
        super.onTimeout();
        if (DEBUG13) {
            LogUtils.d("DFP", "[onTimeOut] DFP time out, state : -100");
        }
        if (!isFinished) {
            if (DEBUG13) {
                LogUtils.d("DFP", "[onTimeOut] DFP time out, call onDspRenderFinished(). mDfpRequest : " + request);
            }
            onDspRenderFinished();
            if (request != null) {
                if (DEBUG13) {
                    LogUtils.i("DFP", "[onTimeOut] DFP time out, mDfpRequest not null, send dfpLoadReport timeOut.");
                }
                AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.DSP,
                        request.getDspExactName(),
                        System.currentTimeMillis(),
                        request.getAdType(),
                        -100,
                        null
                );
            }
        }
    }

    @Override
    public void preload(int position, DspNode dspNode) {
        if (DEBUG13) {
            LogUtils.i("DFP", "[preload] [DFP] preload " + DFP.this.toString() + " position : " + position + ", renderDspName : " + dspNode.renderDspName);
        }
        // Allows one preload per instance; the counter is only ever increased here, so every later
        // call returns at this check.
        if (preloadCount >= 1) { // 控制预加载并发请求
            return;
        }
        preloadCount++;
        // Reuses and mutates the shared request with the node's render DSP name and position
        // before an untracked download.
        final DfpRequest request = (DfpRequest) getRequest();
        request.setDspExactName(dspNode.renderDspName);
        request.setPosition(position);
        new DfpDownloader(request, hashCode()).load();
    }

    @Override
    public void preloadMainAds(int position, int mainPosition, String dfpExactDspName) {
        if (DEBUG13) {
            LogUtils.i("DFP", "DFP preloadMainAds, position : " + position + ", ideaId : " + mainPosition);
        }
        // Only the DSP name is changed on the shared request; position and mainPosition are used
        // only for logging.
        final DfpRequest request = (DfpRequest) getRequest();
        request.setDspExactName(dfpExactDspName);
        if (DEBUG13) {
            LogUtils.i("DFP", "DFP preloadMainAds, dfpExactDspName : " + dfpExactDspName + ", request ExactName : " + request.getDspExactName());
        }
        new DfpDownloader(request, hashCode()).load();
    }

    @Override
    public void render(DspRender dspRender, final CountdownCallback progressCallback) {
        super.render(dspRender, progressCallback);

        if (DEBUG13) {
            LogUtils.d("DFP", "[dfp][render][round] render render = " + dspRender + ", isFinished = false.");
        }
        // isFinished is reset so this round's load callback and timeout can report again.
        isFinished = false;
        // A render without a base layout or view request fails and finishes at once, and
        // renderData and request stay as they were.
        if (dspRender == null || !dspRender.hasBaseLayout() || !dspRender.hasViewRequest()) {

            onDspRenderFailed();
            onDspRenderFinished();
        } else {
            // The layout stays hidden until a generator fills it.
            if (dspRender.getBaseLayout().getVisibility() == View.VISIBLE) {
                dspRender.getBaseLayout().setVisibility(View.INVISIBLE);
            }

            this.renderData = dspRender;
            // The render's view request replaces the shared request, so the unit id for the cache
            // check and the download comes from this render.
            this.request = (DfpRequest) dspRender.getViewRequest();
            if (DEBUG13) {
                LogUtils.i("DFP", "[dfp][render] DFP position : " + request.getAdType() + ", dspExactName : " + request.getDspExactName() + ", mUnitId : " + request.getUnitIdForUiType());
            }

            // With a cached ad the view is drawn directly. For any position other than the startup
            // one the data type is set to 2, which the log calls CACHE; the startup position keeps
            // its data type.
            if (DfpMemoryCache.getInstance().isCached(request.getUnitIdForUiType())) {
                if (DEBUG13) {
                    LogUtils.i("DFP", "[dfp][render] DFP 有缓存，直接渲染");
                }
                if (request.getAdType() != com.renvozo.business.ads.core.StartupAdClient.getInstance().getPositionId()) {
                    request.setDataType(2);
                    if (DEBUG13) {
                        LogUtils.i("DFP", "[dfp][render] DFP 不是开屏广告位，设置DataType为CACHE.");
                    }
                }
                renderDfpView(dspRender);
            } else {
                if (DEBUG13) {
                    LogUtils.i("DFP", "[dfp][render] DFP 无缓存，发新请求");
                }
                DfpRequest dfpRequest = request;
                AdLoadParams loadParams=null;
                if (renderData != null) {
                    loadParams = renderData.getLoadParams();
                }
                // Not cache-only: on success DfpRenderCallback draws the view if this render waits
                // for the load. Reporting on the downloader is enabled only for wait-load renders.
                loader = new DfpDownloader(dfpRequest, new DfpRenderCallback(this),loadParams, hashCode());
                loader.setReportEnabled(dspRender.isWaitLoad());
                loader.load();
                // A render that does not wait fails now with an empty ad json while the load goes
                // on; since isWaitLoad is false, the callback skips its render step, and the
                // downloaded ad can serve a later render from the cache.
                if (!dspRender.isWaitLoad()) {
                    dspRender.getBaseLayout().setAdJson("");
                    onDspRenderFailed();
                    onDspRenderFinished();
                }
            }
        }
    }

    /**
     * Bridges DfpDownloader results to the owning DFP, holding it strongly. cacheOnly is true for
     * loads from execute, where success updates data type, may prefetch startup images and reports
     * CPM success, and false for loads from render, where success may also draw the view.
     */
    private static class DfpRenderCallback implements AdCallback {

        private DFP owner;
        private boolean cacheOnly = false;

        DfpRenderCallback(DFP owner) {
            this(owner, false);
        }

        DfpRenderCallback(DFP owner, boolean cacheOnly) {
            this.owner = owner;
            this.cacheOnly = cacheOnly;
        }


        @Override
        public void onLoadStart() {
            if (DEBUG13) {
                LogUtils.i("DFP", "[dfp][render] onDfpStart");
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            if (DEBUG13) {
                LogUtils.i("DFP", "[dfp][render] onDfpError");
            }
            if (owner != null) {
                if (DEBUG13) {
                    LogUtils.i("DFP", "[dfp][render] onDfpError dfp weakReference not null.");
                }
                if (owner != null) {
                    // Failure reaches the CPM layer only while the owner is running and still has
                    // a callback, and then marks the round finished; onGeneratorFail runs either
                    // way and posts render failure and finish.
                    if (owner.mCpmCallback != null && owner.isRunning()) {
                        owner.isFinished = true;
                        owner.mCpmCallback.onFailure(owner.mConfig, errorCode);
                    }
                    owner.onGeneratorFail();
                } else {
                    if (DEBUG13) {
                        LogUtils.e("DFP", "[dfp][render] onDfpError, DFP dfpWeakReference is null or dfpWeakReference.get() == null.");
                    }
                    return;
                }
            } else { // owner已释放
                if (DEBUG13) {
                    LogUtils.e("DFP", "[dfp][render] onDfpError, DFP dfpWeakReference is null or dfpWeakReference.get() == null.");
                }
                return;
            }

        }

        @Override
        public void onSuccess(NativeContentAd nativeContentAd) {
            if (DEBUG13) {
                LogUtils.i("DFP", "[dfp][render] onDfpComplete");
            }

            if (owner != null) {
                if (DEBUG13) {
                    LogUtils.i("DFP", "[dfp][render] onDfpComplete, dfp weakReference not null, " + "\nisFinished : " + owner.isFinished
                            + "\nisTimeout : " + owner.isTimeout());
                }
                // A result arriving after the round is finished, for example after an error or
                // another success set isFinished, is ignored entirely, including the render step.
                if (!owner.isFinished) {
                    if (DEBUG13) {
                        LogUtils.i("DFP", "[dfp][render] onDfpComplete, not finished, isTimeout : " + owner.isTimeout());
                    }
                    if (owner.isRunning()) {
                        // Marks the round finished and sets data type 1 on config and request, the
                        // fresh-load counterpart to the 2 set on cached paths.
                        owner.isFinished = true;
                        owner.mConfig.setDataType(1);
                        owner.request.setDataType(1);

                        if (cacheOnly && com.renvozo.business.ads.core.StartupAdClient.getInstance().isPositionMatch(owner.mConfig.getConfigInfo().getPosition())) {
                            if (DEBUG13) LogUtils.i("DFP", "[DfpDownloadCallbackImp] onDfpComplete()");
                            owner.reportNativeAds(nativeContentAd);
                        }


                        if (owner.mCpmCallback != null) {
                            owner.mCpmCallback.onSuccess(owner.mConfig);
                        }
                    }
                    // The render path that waits for this load builds the view from the ad now
                    // in the memory cache.
                    if (!cacheOnly && owner.renderData != null && owner.renderData.isWaitLoad()) {
                        // isFinished was read before it was set above, so in the same call that
                        // reports success the view is still drawn from the newly cached ad.
                        owner.renderDfpView(owner.renderData);
                    }
                }
            } else {
                if (DEBUG13) {
                    LogUtils.e("DFP", "[dfp][render] onDfpComplete, DFP dfpWeakReference is null or dfpWeakReference.get() == null.");
                }
                return;
            }

        }

    }


}
