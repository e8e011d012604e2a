/*
 * Adapts AdMob native content ads to the CPM DSP lifecycle. buildRequest turns the DSP node's
 * bundle into an AdmobRequest. execute either reuses an ad found in MemCache or preloads a new one
 * through AdmobDataManager and stores it under cacheKey. render or layout then hands the stored
 * nativeAd to a generator chosen by the request's uiType. The fields cacheKey, nativeAd,
 * renderInfo and generator carry state between these steps, so rendering finds an ad only after
 * execute or isCacheAvailable has set nativeAd. The cache entry is removed once a generator
 * reports either outcome.
 */
package com.renvozo.business.ads.admob;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.admob.callback.ImageLoadCallback;
import com.renvozo.business.ads.admob.data.AdmobDataManager;
import com.renvozo.business.ads.admob.data.AdmobNativeAd;
import com.renvozo.business.ads.admob.ui.AdmobBannerGenerator;
import com.renvozo.business.ads.admob.ui.AdmobGalleryGenerator;
import com.renvozo.business.ads.admob.ui.AdmobIconGenerator;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.callback.CountdownCallback;
import com.renvozo.business.ads.core.callback.GeneratorCallback;
import com.renvozo.business.ads.core.cpm.CpmDsp;
import com.renvozo.business.ads.core.cpm.cache.MemCache;
import com.renvozo.business.ads.core.cpm.cache.CacheTypes.CacheKey;
import com.renvozo.business.ads.core.cpm.cache.CacheTypes.CacheValue;
import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.Generator;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.dsp.bean.DspNode;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.dsp.bean.StartupDspConfigNode;
import com.renvozo.business.ads.core.dsp.xml.DspParserUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.business.ads.core.utils.Preconditions;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * 通过admob获取广告并进行渲染
 *
 */
public final class Admob extends CpmDsp {

    /**
     * Gates every log call in this class; the toast for an unknown ui type also depends on it.
     */
    private static final boolean DEBUG3 = LogUtils.isEnabled;

    /**
     * 广告请求
     */
    private AdmobRequest request;

    /**
     * 广告渲染的Generator
     */
    private Generator generator;

    /**
     * 缓存Key
     */
    private CacheKey cacheKey;

    /**
     * 渲染信息
     */
    private DspRender renderInfo;

    /**
     * admob广告
     */
    private AdmobNativeAd nativeAd;

    /**
     * Leaves every field of this class null; buildRequest can still fill request later, but
     * cacheKey stays null.
     */
    public Admob() {
    }

    /**
     * Rejects a null config, config info or callback before anything is stored. The request is
     * cast from the config, so the config must carry an AdmobRequest. cacheKey combines DSP name,
     * position and the preload flag, so instances with the same three values share one MemCache
     * entry.
     */
    public Admob(@NonNull ConfigInfo.Config config, @NonNull ICpmCallback iCpmCallback) {
        Preconditions.checkNotNull(config);
        Preconditions.checkNotNull(config.getConfigInfo());
        Preconditions.checkNotNull(iCpmCallback);
        mConfig = config;
        mConfigInfo = mConfig.getConfigInfo();
        request = (AdmobRequest) mConfig.getAbsRequest();
        mCpmCallback = iCpmCallback;
        cacheKey = new CacheKey(mConfig.getDspName(), mConfigInfo.getPosition(), mConfigInfo.getUsePreload());
    }

    /**
     * 渲染view
     */
    private void renderView(DspRender render) {
        if (DEBUG3) {
            LogUtils.debug("Admob", "renderView render = " + render);
        }
        // renderInfo is stored before any check, so destroy can release it even when rendering
        // stops early.
        renderInfo = render;
        // Each failed precondition below reports onDspRenderFailed and returns, checked in this
        // order: missing request, no network, no container.
        if (null == request) {
            onDspRenderFailed();
            return;
        }
        if (!NetUtils.isNetworkAvailable()) {
            if (DEBUG3) {
                LogUtils.debug("Admob", "[renderView] [admob] network is unavailable, return");
            }
            onDspRenderFailed();
            return;
        }
        final MtbBaseLayout mtbAdContainer = render.getBaseLayout();
        if (mtbAdContainer == null) {
            if (DEBUG3) {
                LogUtils.error("Admob", "[renderView] [admob] adContainer is null, load admob ad failed! return.");
            }
            onDspRenderFailed();
            return;
        }

        // nativeAd is set either by a successful preload in execute or by a cache hit in
        // isCacheAvailable; without it there is nothing to draw.
        if (null != nativeAd && null != nativeAd.nativeContentAd) {
            mtbAdContainer.setAdJson("admob");
            // The ad type is only logged here; the generator receives the whole request.
            int adType = request.getAdType2();
            if (DEBUG3) {
                LogUtils.debug("Admob", "[renderView] [admob] load ad type:" + adType);
            }

            createNativeGenerator(render, request);
            // Asks the container for a new layout pass after the generator has been started.
            mtbAdContainer.requestLayout();
        } else {
            if (DEBUG3) {
                LogUtils.error("Admob", "[onCreateAdmobNativeGenerator] mtbAdmobNativeAd is null, try to request new ad.");
            }
            onDspRenderFailed();
        }
    }

    /**
     * 创建Generator
     */
    private void createNativeGenerator(DspRender dspRender, AdmobRequest request) {
        if (DEBUG3) {
            LogUtils.debug("Admob", "[onCreateAdmobNativeGenerator] START.");
        }
        // The uiType string chooses one of three generators, each built from the same config,
        // request, stored renderInfo and ad. Any other value returns before generate is called,
        // and the toast appears only when logging is enabled.
        if (TextUtils.equals("ui_type_icon", request.getUiType())) {
            if (DEBUG3) {
                LogUtils.debug("Admob", "[Admob] onCreateAdmobNativeGenerator(): uiType = ui_type_icon");
            }
            generator = new AdmobIconGenerator(mConfig, request, renderInfo, nativeAd);
        } else if (TextUtils.equals("ui_type_banner", request.getUiType())) {
            if (DEBUG3) {
                LogUtils.debug("Admob", "[Admob] onCreateAdmobNativeGenerator(): uiType = ui_type_banner");
            }
            generator = new AdmobBannerGenerator(mConfig, request, renderInfo, nativeAd);
        } else if (TextUtils.equals("ui_type_gallery", request.getUiType())) {
            if (DEBUG3) {
                LogUtils.debug("Admob", "[Admob] onCreateAdmobNativeGenerator(): uiType = ui_type_gallery");
            }
            generator = new AdmobGalleryGenerator(mConfig, request, renderInfo, nativeAd);
        } else {
            if (DEBUG3) {
                Toast.makeText(AdsGlobalConfig.getContext(), "广告配置的ui_type错误",
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (DEBUG3) {
            LogUtils.debug("Admob", "[Admob] onCreateAdmobNativeGenerator()");
        }
        // Both outcomes remove the cacheKey entry, so a later execute cannot reuse an ad already
        // handed to a generator; only the failure path also reports onDspRenderFailed.
        generator.generate(new GeneratorCallback() {
            @Override
            public void onGeneratorFail() {
                if (DEBUG3) {
                    LogUtils.debug("Admob", "[onCreateAdmobNativeGenerator] admob onGeneratorFail, add Observer.");
                }
                // 删除已经进行渲染的缓存
                MemCache.getInstance().remove(cacheKey);
                onDspRenderFailed();
            }

            @Override
            public void onGeneratorSuccess() {
                if (DEBUG3) {
                    LogUtils.debug("Admob", "[onCreateAdmobNativeGenerator] admob onGeneratorSuccess.");
                }
                //渲染成功
                // 删除已经进行渲染的缓存
                MemCache.getInstance().remove(cacheKey);
            }
        });
        if (DEBUG3) {
            LogUtils.debug("Admob", "[onCreateAdmobNativeGenerator] END.");
        }
    }

    @Override
    public void buildRequest(int position, String pageId, DspNode dspNode) {
        if (DEBUG3) {
            LogUtils.debug("Admob", "buildRequest" +
                    " position=" + position + ", pageId=" + pageId);
        }
        // The request is built only once: one set by the constructor or by an earlier call is kept
        // as is.
        if (request == null) {
            String uiType = null;
            String admobUnitId = null;
            // -4095 marks the ad type as not configured, so setAdType is skipped below and the
            // request keeps its default of 0.
            int admobAdType = -4095;
            if (dspNode != null) {
                if (DEBUG3) {
                    LogUtils.debug("Admob", "dspNode:" + dspNode);
                }
                Collection<Node> nodes = dspNode.bundle;
                if (nodes != null) {
                    // Each node is read for all three keys, and the value gathered so far is
                    // passed as the fallback argument.
                    for (Node n : nodes) {
                        admobUnitId = DspParserUtils.getStringElement(n, "admob_unit_id", admobUnitId);
                        uiType = DspParserUtils.getStringElement(n, "ui_type", uiType);
                        admobAdType = DspParserUtils.getIntElement(n, "admob_ad_type", admobAdType);
                    }
                }
            }

            // 构建AdmobRequest
            AdmobRequest.AdmobRequestBuilder builder = new AdmobRequest.AdmobRequestBuilder();
            builder.setPosition(position);
            // Null or empty strings are not passed to the builder, which leaves those request
            // fields unset.
            if (!TextUtils.isEmpty(admobUnitId)) {
                builder.setAdUnitId(admobUnitId);
            }
            if (!TextUtils.isEmpty(uiType)) {
                builder.setUiType(uiType);
            }
            if (!TextUtils.isEmpty(pageId)) {
                builder.setPageId(pageId);
            }
            if (admobAdType != -4095) {
                builder.setAdType(admobAdType);
            }
            if (DEBUG3) {
                LogUtils.info("Admob", "Admob=position:" + position
                        + ",pageId:" + pageId
                        + ",admobUnitId:" + admobUnitId
                        + ",admobUiType:" + uiType
                        + ",admobAdType:" + admobAdType);
            }
            request = builder.build();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void clear() {
        if (DEBUG3) {
            LogUtils.info("Admob", "Admob cpm destroy.");
        }
        // destroy runs first, then the superclass clear. After that the cached ad is dropped from
        // MemCache and the local ad and callback references are set to null.
        destroy();
        super.clear();

        MemCache.getInstance().remove(cacheKey);
        nativeAd = null;
        mCpmCallback = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (DEBUG3) {
            LogUtils.debug("Admob", "destroy");
        }
        // Releases render info, request and generator when present; the fields themselves keep
        // their references.
        if (renderInfo != null) {
            renderInfo.destroy();
        }
        if (request != null) {
            request.destroy();
        }
        if (generator != null) {
            generator.destroy2();
        }
    }

    @Override
    public void execute() {
        super.execute();
        //如果内存中有可用的缓存，则将状态改成缓存的状态
        if (isCacheAvailable()) {
            mConfig.setDataType(2);
            mConfig.getAbsRequest().setDataType(2);
            onDspSuccess();
            return;
        }
        if (DEBUG3) {
            LogUtils.info("Admob", "Admob cpm execute , config : " + mConfig);
        }
        // AdMob 进行数据请求，拿到广告数据后，回调进行展示过程
        final AdmobRequest admobRequest = (AdmobRequest) mConfig.getAbsRequest();
        // startTime is taken before the preload, so the material reports in both callbacks measure
        // from this point.
        final long startTime = System.currentTimeMillis();

        String admobUnitId = admobRequest.getAdUnitId();
        AdLoadParams loadParams = null;
        // Load params come from the last render info when one exists; otherwise null is passed.
        if (renderInfo != null) {
            loadParams = renderInfo.getLoadParams();
        }
        AdmobDataManager.preload(admobUnitId, admobRequest, loadParams, new ImageLoadCallback() {
            @Override
            public void onError(int errorCode, CharSequence msg) {
                // Failure is forwarded only while the DSP is still running. isFinished and the
                // failure report are set regardless, which stops onTimeout from sending its own
                // report.
                if (isRunning()) {
                    onDspFailure(errorCode);
                }
                isFinished = true;
                // 上报dsp拉取广告失败
                AdAnalytics.reportMaterial2("admob", mConfigInfo.getPosition(), startTime, "cpm", null, errorCode);
            }

            @Override
            public void onSuccess(NativeContentAd ad, boolean isFromCache) {
                if (DEBUG3) {
                    LogUtils.debug("Admob", "onAdmobComplete() called with: nativeContentAd = [" + ad
                            + "], materialIsFromCache = [" + isFromCache + "]");
                }
                // A result that arrives after the DSP has stopped running is dropped: nothing is
                // cached and no success is reported.
                if (isRunning()) {
                    nativeAd = new AdmobNativeAd();
                    nativeAd.adType = "native_content_ad";
                    nativeAd.timeStamp = System.currentTimeMillis();
                    nativeAd.nativeContentAd = ad;

                    // The wrapped ad is cached under cacheKey with the config's expire time, so a
                    // later isCacheAvailable call can pick it up.
                    CacheValue cacheValue = new CacheValue(nativeAd, mConfig.getExpireTime());
                    MemCache.getInstance().put(cacheKey, cacheValue);
                    onDspSuccess();
                    // Only a fresh load is reported. The status is -100 when the request was
                    // cancelled in the meantime and 200 otherwise.
                    if (!isFromCache) {
                        AdAnalytics.reportMaterial2("admob", mConfigInfo.getPosition(), startTime, "cpm", null, isCancel() ? -100 : 200);
                    }
                }
                if (DEBUG3) {
                    LogUtils.info("Admob", "[onComplete] get().isCanceled() : " + isCancel());
                }
                isFinished = true;
            }
        });
    }

    @Override
    public AbsRequest getRequest() {
        return request;
    }

    @Override
    public AdmobRequest getStartupRequest(String startupPageId) {
        // Builds a new request for the startup position on every call and does not touch the
        // request field. A missing startup config node is replaced by an empty one, and the ui
        // type and unit id are then read from that empty node.
        int positionId = StartupAdClient.getInstance().getPositionId();
        StartupDspConfigNode startupDspConfigNode = StartupAdClient.getInstance().getStartupDspConfigNode();
        if (startupDspConfigNode == null) {
            if (DEBUG3) {
                LogUtils.warn("Admob", "startupDspConfigNode == null !");
            }
            startupDspConfigNode = new StartupDspConfigNode();
        }

        AdmobRequest startupAdmobRequest = new AdmobRequest();
        startupAdmobRequest.setPosition(positionId);
        startupAdmobRequest.setPageId("startup_page_id");
        startupAdmobRequest.setSaleType("cpm");
        startupAdmobRequest.setClassPathName("com.renvozo.business.ads.admob.Admob");
        startupAdmobRequest.setUiType(startupDspConfigNode.getAdmobUiType());
        startupAdmobRequest.setAdUnitId(startupDspConfigNode.getAdmobUnitId());
        return startupAdmobRequest;
    }

    /**
     * 是否有缓存数据
     *
     * @return true 有缓存数据，false 无缓存数据
     */
    @Override
    public boolean isCacheAvailable() {
        // Only a live cache entry counts as a hit; nativeAd is refreshed from it.
        CacheValue cacheValue = MemCache.getInstance().get2(cacheKey);
        // An entry that holds any other type counts as a miss.
        boolean hasCache = cacheValue != null && cacheValue.getData() instanceof AdmobNativeAd;
        if (hasCache) {
            // A hit also overwrites nativeAd with the cached ad, which renderView then draws.
            nativeAd = (AdmobNativeAd) cacheValue.getData();
        }
        if (DEBUG3) {
            LogUtils.error("Admob", "[hasCache] final hasCache : " + hasCache);
        }
        return hasCache;
    }

    @Override
    public void layout(DspRender renderInfo) {
        if (DEBUG3) {
            LogUtils.info("Admob", "Admob cpm layout.");
        }
        // Goes straight to renderView, skipping the null checks and the data-type update that
        // render performs.
        renderView(renderInfo);
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        if (DEBUG3) {
            LogUtils.info("Admob", "onTimeOut " +
                    "\nstate : -100 " +
                    "\nconfig : " + mConfig +
                    "\nisFinished : " + isFinished);
        }
        // A report is sent only when neither preload callback has run. The time passed is now
        // minus getTimeout() times 60, truncated to long; for example, a timeout of 50 at time
        // 10000 gives 7000.
        if (!isFinished) {
            long timeout = (long) (System.currentTimeMillis() - mConfig.getTimeout() * 60.0);
            AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.DSP, "admob", timeout,
                    mConfigInfo.getPosition(), -100, null);
        }
    }

    @Override
    public void render(DspRender render, CountdownCallback countdownCallback) {
        // super.render runs before the null checks, so the superclass is called even when render
        // is null.
        super.render(render, countdownCallback);
        if (DEBUG3) {
            LogUtils.debug("Admob", "[render][round][admob] admob render=" + render + ", mConfig :" + mConfig);
        }
        if (mConfig == null || render == null) {
            onDspRenderFailed();
            return;
        }
        AbsRequest request = render.getViewRequest();
        if (request == null) {
            if (DEBUG3) {
                LogUtils.debug("Admob", "[render][admob] request is null");
            }
            onDspRenderFailed();
            return;
        }

        // The view request is marked with data type 2 before the container check, so it stays
        // marked even if rendering then fails.
        request.setDataType(2);
        final MtbBaseLayout mtbBaseLayout = render.getBaseLayout();
        if (mtbBaseLayout == null) {
            if (DEBUG3) {
                LogUtils.debug("Admob", "[render][admob] mtbBaseLayout is null");
            }
            onDspRenderFailed();
            return;
        }
        mtbBaseLayout.setAdJson("admob");
        // renderView stores render again and repeats the container check before drawing nativeAd.
        renderInfo = render;
        renderView(render);
        if (DEBUG3) {
            LogUtils.debug("Admob", "[render] [admob] admob ad");
        }
    }
}
