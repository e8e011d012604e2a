/*
 * Meitu's own ad source builds a KitRequest from the dsp config, then renders ads that arrive by
 * three routes. render() uses data already attached to the DspRender, layout() takes an
 * AdsInfoBean payload, and renderNativePage() first loads data over the network. Each route tags
 * the render with a request id and passes into processSuccess. processSuccess sets the container's
 * ad json and render-new flag, then either reports an impression at once or dispatches to a
 * generator. mDspRender and mRequest are shared across calls and replaced by the routes, and
 * failures reach the request's ResultCallback through processFail or notifyAdLoadFailed.
 */
package com.renvozo.business.ads.meitu;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.callback.BooleanCallback;
import com.renvozo.business.ads.core.callback.CountdownCallback;
import com.renvozo.business.ads.core.callback.GeneratorCallback;
import com.renvozo.business.ads.core.callback.ProgressCallback;
import com.renvozo.business.ads.core.callback.ResultCallback;
import com.renvozo.business.ads.core.callback.ShowCallback;
import com.renvozo.business.ads.core.cpm.callback.IRenderable;
import com.renvozo.business.ads.core.data.AdsDurationHelper;
import com.renvozo.business.ads.core.data.ImpressionLogger;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.listener.ResponseListener;
import com.renvozo.business.ads.core.dsp.AbsDsp;
import com.renvozo.business.ads.core.dsp.bean.DspNode;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.dsp.xml.DspParserUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.meitu.report.MeituAdsLogger;
import com.renvozo.business.ads.meitu.ui.GeneratorDispatcher;
import com.renvozo.business.ads.meitu.KitRequest.AdRequestBuilder;

import java.util.Collection;

import org.w3c.dom.Node;

public final class Meitu extends AbsDsp implements IRenderable {
    private static final boolean DEBUG14 = LogUtils.isEnabled;
    /**
     * The render last passed to layout, render or renderNativePage; the failure paths read its
     * base layout.
     */
    private DspRender mDspRender;
    /**
     * Set by buildRequest only while null, then overwritten by render and renderNativePage with
     * the render's view request.
     */
    private KitRequest mRequest;

    /**
     * Sends the response code and the localized request-failure text to the request's callback.
     * Nothing is reported when the render has no base layout, and mDspRender and mRequest must be
     * non-null by the time this runs.
     */
    private void processFail(int responseCode) {
        MtbBaseLayout adContainer = mDspRender.getBaseLayout();
        if (adContainer == null) {
            if (DEBUG14) {
                LogUtils.debug("Meitu", "[processFail] adContainer is null");
            }
            return;
        }
        ResultCallback adLoadCallBack = mRequest.getDataRequest();
        if (adLoadCallBack != null) {
            String errorMessage = ScreenUtils.getStringSafe(adContainer.getContext(), MtbResources.string.mtb_request_fail);
            if (DEBUG14) {
                LogUtils.debug("Meitu", "[processFail] adLoadCallBack != null, invoke adLoadFail, responseCode : " + responseCode + ", message : " + errorMessage);
            }
            adLoadCallBack.onError(responseCode, errorMessage);
        }
    }

    /**
     * Core of every route. It validates the bean, container and request id, records the ad json
     * per request id, then either ends at once on an already-shown ad or generates a new one.
     * Every exit calls onDspRenderFinished.
     */
    private void processSuccess(final AdsInfoBean adInfoBean, final DspRender render) {
        AdLoadParams loadParams = render.getLoadParams();
        // -1 stands in when there are no load params; this value feeds only the debug logs.
        final int position = loadParams != null ? loadParams.getPositionId() : -1;
        // A missing bean ends the render as failed and also tells the request's callback that
        // loading failed.
        if (adInfoBean == null) {
            onDspRenderFailed();
            onDspRenderFinished();
            notifyAdLoadFailed();
            if (DEBUG14) {
                LogUtils.debug("Meitu", "processSuccess adsInfoBean is null, return.");
            }
            return;
        }
        final int adImpType = adInfoBean.ad_imp_type;
        // The layout route does not set mRequest itself, so it is taken from the render here when
        // buildRequest never ran.
        if (mRequest == null) {
            mRequest = (KitRequest) render.getViewRequest();
        }
        MtbBaseLayout adContainer = render.getBaseLayout();
        if (adContainer == null) {
            if (DEBUG14) {
                LogUtils.debug("Meitu", "processSuccess adContainer is null.");
            }
            onDspRenderFailed();
            onDspRenderFinished();
            notifyAdLoadFailed();
            return;
        }

        String adIdeaId = "";
        // An empty request id is treated as no ad: the container's ad json is cleared and the load
        // fails.
        if (TextUtils.isEmpty(render.getRequestId())) {
            if (DEBUG14) {
                LogUtils.warn("Meitu", "processSuccess actually no ad, return.");
            }
            adContainer.setAdJson("");
            onDspRenderFailed();
            onDspRenderFinished();
            notifyAdLoadFailed();
            return;
        }
        switch (render.getRequestId()) {
            case "s2s_cpm": {
                // For s2s the idea id comes from the load params, not the render's data infos as
                // in the two meitu cases below.
                adIdeaId = render.getLoadParams() != null ? render.getLoadParams().getAdIdeaId() : "";
                adContainer.setAdJson(adIdeaId);
                adContainer.setIsNeedRenderNew(true);
                if (DEBUG14) {
                    LogUtils.debug("Meitu", "processSuccess S2S_CPM setIsNeedRenderNew(true). position : " + position + ", adIdeaId : " + adIdeaId);
                }
                break;
            }
            // This case does not touch the render-new flag, so the container keeps whatever value
            // it already had.
            case "meitu_cpt_cpm": {
                adIdeaId = render.getDataInfos() != null ? render.getDataInfos().ad_idea_id : "";
                adContainer.setAdJson(adIdeaId);
                if (DEBUG14) {
                    LogUtils.debug("Meitu", "processSuccess MEITU_CPT_CPM adIdeaId : " + adIdeaId + ", position : " + position);
                }
                break;
            }
            case "native_page": {
                adContainer.setAdJson("native_page");
                adContainer.setIsNeedRenderNew(true);
                // The native page bean takes the report info stored on the request, since the
                // loaded data does not supply it here.
                adInfoBean.report_info = mRequest.getReportInfo();
                if (DEBUG14) {
                    LogUtils.debug("Meitu", "processSuccess NATIVE_PAGE setIsNeedRenderNew(true).");
                }
                break;
            }
            case "meitu_dsp": {
                adIdeaId = render.getDataInfos() != null ? render.getDataInfos().ad_idea_id : "";
                adContainer.setAdJson(adIdeaId);
                if (DEBUG14) {
                    LogUtils.debug("Meitu", "processSuccess MEITU_DSP 所以必须render new = true. adIdeaId : " + adIdeaId + ", position : " + position);
                }
                adContainer.setIsNeedRenderNew(true);
                break;
            }
            // An unknown request id leaves both the ad json and the render-new flag unchanged,
            // then continues with the shared steps below.
            default: {
                if (DEBUG14) {
                    LogUtils.warn("Meitu", "processSuccess default do nothing.");
                }
                break;
            }
        }
        if (DEBUG14) {
            LogUtils.debug("Meitu", "processSuccess " + ", adIdeaId : " + adIdeaId + "\nreport_info=" + adInfoBean.report_info + "\nrender_info=" + adInfoBean.render_info);
        }

        if ("s2s_cpm".equals(render.getRequestId())) {
            if (DEBUG14) {
                LogUtils.debug("Meitu", "processSuccess render type is s2s");
            }
            // For s2s the load params' dsp name is replaced with the view request's ad network id,
            // which onReport later receives.
            render.getLoadParams().setDspName(render.getViewRequest().getAdNetworkId());
        }

        // The same countdown value is passed to onDspRenderSuccess on both success paths below.
        final long countDownNum = AdsDurationHelper.getVideoDuration(adInfoBean);
        // This branch runs only when the container does not need re-rendering and the icon type is
        // 1. The current ad is then kept: the impression is logged, the container is shown, and
        // the refresh and report callbacks fire. After that the render ends as successful without
        // any generator. s2s_cpm, native_page and meitu_dsp set the flag true above; meitu_cpt_cpm
        // and unknown ids depend on the flag the container already had.
        if (!adContainer.isNeedRenderNew() && AdsGlobalConfig.getIconType() == 1) {
            if (DEBUG14) {
                LogUtils.debug("Meitu", "processSuccess is not need render new，不需要刷新广告， position : " + position);
            }
            if (DEBUG14) {
                LogUtils.debug("Meitu", "adInfoBean ad_imp_type: " + adInfoBean.ad_imp_type + " iconType: " + AdsGlobalConfig.getIconType());
            }
            MeituAdsLogger.Reporter.logImpression(mRequest, adInfoBean, render.getLoadParams());

            if (DEBUG14) {
                LogUtils.info("Meitu", "processSuccess countDownNum = " + countDownNum);
            }
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
            if (adContainer.getRefreshCallback() != null) {
                adContainer.getRefreshCallback().onShow();
            }
            // The container's context is cast to Activity, so a container built on any other
            // context throws here.
            ShowCallback mtbDefaultCallBack = adContainer.getShowCallback((Activity) adContainer.getContext());
            if (mtbDefaultCallBack != null) {
                if (DEBUG14) {
                    LogUtils.debug("Meitu", "processSuccess !adContainer.isNeedRenderNew() mtbDefaultCallBack != null");
                }
                // Reports the dsp name with fixed arguments false, 0 and 0.
                mtbDefaultCallBack.onReport(render.getLoadParams().getDspName(), false, 0, 0);
            } else {
                if (DEBUG14) {
                    LogUtils.debug("Meitu", "processSuccess !adContainer.isNeedRenderNew() mtbDefaultCallBack == null");
                }
            }
            onDspRenderSuccess(countDownNum);
            onDspRenderFinished();
            return;
        }

        if (DEBUG14) {
            LogUtils.error("Meitu", "准备开始generate " + " adInfoBean ad_imp_type: " + adInfoBean.ad_imp_type
                    + "\n" + "position : " + position + "\n" + "saleType : " + render.getViewRequest().getSaleType()
                    + "\n" + "render的dsp : " + render.getDspName()
                    + "\n" + "classPathName : " + render.getViewRequest().getClassPathName());
        }

        if (DEBUG14) {
            LogUtils.info("Meitu", "baseLayout 宽高  width : " + adContainer.getWidth() + ", Height : " + adContainer.getHeight());
        }

        //设置广告容器的状态
        if (adContainer.getVisibility() == View.GONE) {
            if (DEBUG14) {
                LogUtils.info("Meitu", "processSuccess adContainer.getVisibility() == View.GONE， 设置为INVISIBLE");
            }
            adContainer.setVisibility(View.INVISIBLE);
        }

        // The Meitu generators never call onGeneratorSuccess, so success is signalled right after
        // dispatch. A generator failure arrives inside dispatch and ends the render there, so the
        // success signal below is then skipped.
        GeneratorDispatcher.dispatch(adImpType, adInfoBean, render, new GeneratorCallback() {
            @Override
            public void onGeneratorFail() {
                if (DEBUG14) {
                    LogUtils.debug("Meitu", "GeneratorCallBack onGeneratorFail.");
                }
                // On generator failure the render is ended here, and no load-failure callback is
                // sent.
                onDspRenderFailed();
                onDspRenderFinished();
            }

            @Override
            public void onGeneratorSuccess() {
                if (DEBUG14) {
                    LogUtils.debug("Meitu", "GeneratorCallBack onGeneratorSuccess.");
                }
            }
        });
        if (DEBUG14) {
            LogUtils.info("Meitu", "[nextRoundTest] countDownNum = " + countDownNum);
        }
        // Runs right after dispatch returns, as noted above.
        onDspRenderSuccess(countDownNum);
        onDspRenderFinished();

        // Each time the container resumes with stop false and load params present, a
        // pre-impression and an impression are logged again for this ad.
        adContainer.setMtbResumeCallback(new BooleanCallback() {
            @Override
            public void onResult(final boolean stop) {
                final AdLoadParams loadParams1 = render.getLoadParams();
                if (!stop && loadParams1 != null) {
                    ImpressionLogger.logPreImpression2(loadParams1.getPositionId(), render.getDspName(), false);
                    MeituAdsLogger.Reporter.logImpression(mRequest, adInfoBean, loadParams1);
                }
            }
        });
    }

    /**
     * Reports load failure to the request's callback with code 0. The message stays null when
     * there is no render or base layout to supply a context.
     */
    private void notifyAdLoadFailed() {
        if (DEBUG14) {
            LogUtils.error("Meitu", "[onAdLoadCallBackFailed] onAdLoadCallBackFailed");
        }
        // Does nothing when no request or callback exists yet, for example when buildRequest never
        // ran before a failure.
        if (mRequest == null || mRequest.getDataRequest() == null) {
            return;
        }
        if (DEBUG14) {
            LogUtils.error("Meitu", "[onAdLoadCallBackFailed] call AdLoadCallBack Fail.");
        }
        String errorMessage = null;
        if (mDspRender != null && mDspRender.hasBaseLayout()) {
            errorMessage = ScreenUtils.getStringSafe(mDspRender.getBaseLayout().getContext(), MtbResources.string.mtb_request_fail);
        }
        mRequest.getDataRequest().onError(0, errorMessage);
    }

    @Override
    public void buildRequest(int position, String positionId, DspNode dspNode) {
        if (DEBUG14) {
            LogUtils.debug("Meitu", "buildRequest position:" + position + "," + "pageId" + positionId);
        }
        if (mRequest == null) {
            String uiType = null;
            String comparePicture = null;
            if (dspNode != null) {
                if (DEBUG14) {
                    LogUtils.debug("Meitu", "dspNode:" + dspNode.toString());
                }
                Collection<Node> bundleElements = dspNode.bundle;
                if (bundleElements != null) {
                    // Each bundle node passes the value found so far along as its fallback, so a
                    // later node's element overrides an earlier one.
                    for (Node node : bundleElements) {
                        comparePicture = DspParserUtils.getStringElement(node, "compare_picture",
                                comparePicture);
                        uiType = DspParserUtils.getStringElement(node, "ui_type", uiType);
                    }
                }
            }
            AdRequestBuilder adRequestBuilder = new AdRequestBuilder();
            // As in KitRequest.copy, a position of -4095 is not set, so the default 0 stays.
            if (position != -4095) {
                adRequestBuilder.setPosition(position);
            }
            if (!TextUtils.isEmpty(positionId)) {
                adRequestBuilder.setPageId(positionId);
            }
            // Maps the ui type text to a code: "ui_type_interstitial" becomes 1,
            // "ui_type_interstitial_full_screen" becomes 2, and a missing or other value becomes
            // 0.
            if (!TextUtils.isEmpty(uiType) && "ui_type_interstitial".equals(uiType)) {
                adRequestBuilder.setUiType(1);
            } else if (!TextUtils.isEmpty(uiType) && "ui_type_interstitial_full_screen".equals(uiType)) {
                adRequestBuilder.setUiType(2);
            } else {
                adRequestBuilder.setUiType(0);
            }
            if (DEBUG14) {
                LogUtils.debug("Meitu", "buildRequest position:" + position + "," + "pageId:" + positionId + ",comparePicture:" + comparePicture);
            }
            mRequest = adRequestBuilder.build();
        }
    }


    @Override
    public void destroy() {
        if (DEBUG14) {
            LogUtils.info("Meitu", "Meitu destroy(), mMtbDspRender : " + mDspRender);
        }
        super.destroy();
        if (mDspRender != null) {
            mDspRender.destroy();
        }
        if (mRequest != null) {
            mRequest.reset();
        }
    }

    @Override
    public AbsRequest getRequest() {
        return mRequest;
    }

    @Override
    public void layout(DspRender dspRender) {
        if (DEBUG14) {
            LogUtils.info("Meitu", "meitu renderCpm.");
        }
        mDspRender = dspRender;
        Object object = dspRender.getPayload();
        if (object instanceof AdsInfoBean) {
            AdsInfoBean adsInfoBean = (AdsInfoBean) object;
            // The payload is cleared before processing, so a second layout call on the same render
            // takes the failure branch.
            dspRender.setPayload(null);
            dspRender.setRequestId("s2s_cpm");
            processSuccess(adsInfoBean, dspRender);
        } else {
            processFail(-1);
        }
    }

    public void loadNext(int position, String positionId, @Nullable ProgressCallback cb) {
    }

    public void preload(int position, DspNode dspNode) {
    }

    /**
     * Only logs its arguments; nothing is preloaded.
     */
    public void preloadMainAds(int position, int ideaId, String dspName) {
        if (DEBUG14) {
            LogUtils.info("Meitu", "[preloadMainAds] preloadSplashAndMainAds position : " + position + " , ideaId : " + ideaId + ", dsp : " + dspName);
        }
    }

    @Override
    public void render(DspRender dspRender, CountdownCallback countdownCallback) {
        super.render(dspRender, countdownCallback);
        if (DEBUG14) {
            LogUtils.debug("Meitu", "[render] meitu render = " + dspRender);
        }
        //校验关键属性的完整性
        if (dspRender == null || !dspRender.isReady()) {
            if (DEBUG14) {
                LogUtils.debug("Meitu", "[render] meitu params is not complete.");
            }
            onDspRenderFailed();
            onDspRenderFinished();
            return;
        }
        // Sale type 4 is tagged "meitu_dsp", which forces a fresh render in processSuccess; every
        // other sale type uses "meitu_cpt_cpm".
        dspRender.setRequestId("meitu_cpt_cpm");
        if (4 == dspRender.getLoadParams().getSaleType()) {
            dspRender.setRequestId("meitu_dsp");
        }
        // A visible container is hidden first; processSuccess shows it again on the
        // early-impression path.
        if (dspRender.getBaseLayout().getVisibility() == View.VISIBLE) {
            dspRender.getBaseLayout().setVisibility(View.INVISIBLE);
        }
        mDspRender = dspRender;
        mRequest = (KitRequest) dspRender.getViewRequest();
        // The ad_data may be null, which processSuccess handles as a failed render.
        AdsInfoBean infoBean = dspRender.getDataInfos().ad_data;
        processSuccess(infoBean, dspRender);
    }

    @Override
    public void renderNativePage(DspRender render, ResultCallback cb) {
        if (DEBUG14) {
            LogUtils.info("Meitu", "renderNativePage render : " + render);
        }
        if (render == null || !render.hasBaseLayout() || !render.hasViewRequest()) {
            if (DEBUG14) {
                LogUtils.info("Meitu", "renderNativePage params is not complete!");
            }
            return;
        }
        mDspRender = render;
        mRequest = (KitRequest) render.getViewRequest();
        MeituAdsLogger.Loader.load(mRequest, MtbAdSetting.getInstance().getNativeDownloadAdUrl(),
                new ResponseListener<LoadBean>() {
                    @Override
                    public void onResult(int responseCode, String responseString, @Nullable LoadBean requestData) {
                        if (DEBUG14) {
                            LogUtils.debug("Meitu", "processFail responseCode : " + responseCode + ", responseString : " + responseString);
                        }
                        // Any load error is passed on with its response code through processFail.
                        processFail(responseCode);
                    }

                    @Override
                    public void onSuccess(final LoadBean loadBean) {
                        if (DEBUG14) {
                            LogUtils.debug("Meitu", "processSuccess Loads2sBean : " + loadBean);
                        }
                        // The request's exact dsp name becomes the loaded ad network id before the
                        // request is put back on the render.
                        mRequest.setDspExactName(loadBean.ad_network_id);
                        render.setViewRequest(mRequest);
                        render.setRequestId("native_page");
                        // Only the first entry of ad_data_infos is rendered, so the list needs at
                        // least one entry.
                        processSuccess(loadBean.ad_data_infos.get(0).ad_data, render);
                    }
                });
    }
}
