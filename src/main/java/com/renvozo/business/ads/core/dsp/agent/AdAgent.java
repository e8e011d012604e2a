/*
 * Drives loading and rendering of ads into one MtbBaseLayout. refresh tears down earlier CPM
 * agents and loads the DSP config. It then resolves the layout's config id to a position and
 * starts an AdLoadSession through AdSessionPool. The session's callbacks lead to three display
 * paths: a CPM agent, a cached CPM agent, or direct rendering of ad data through the "meitu" Dsp.
 * Each path builds its DspRender with buildRender, and failures end in renderFailed, which
 * notifies observers, clears the layout and reports a default UI. setAdJson records whether the ad
 * content changed, and destroy and destroyCpm release the agents and session.
 */
package com.renvozo.business.ads.core.dsp.agent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.agent.AdLoadSession;
import com.renvozo.business.ads.core.agent.AdSessionPool;
import com.renvozo.business.ads.core.agent.ConfigLoadListener;
import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.agent.FirstShowChecker;
import com.renvozo.business.ads.core.agent.LoadOption;
import com.renvozo.business.ads.core.agent.PrefetchCache;
import com.renvozo.business.ads.core.callback.CountdownCallback;
import com.renvozo.business.ads.core.callback.ResultCallback;
import com.renvozo.business.ads.core.callback.ShowCallback;
import com.renvozo.business.ads.core.cpm.CpmAgent;
import com.renvozo.business.ads.core.cpm.CpmCacheAgent;
import com.renvozo.business.ads.core.cpm.CpmPrefetchManager;
import com.renvozo.business.ads.core.cpm.callback.EmptyCpmListener;
import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.dsp.Dsp;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LaunchUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;
import com.renvozo.business.ads.core.utils.observer.ActionDispatcher;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

import java.util.List;

/**
 * 广告加载与渲染代理
 *
 */
public final class AdAgent {
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Created lazily as an MtbDspAgent by getDspAgent unless setDspAgent supplied one first.
     */
    private DspAgent dspAgent;
    /**
     * Set only by the CPM display path. refresh destroys it without clearing it, while destroyCpm
     * both destroys and clears it.
     */
    private CpmAgent cpmAgent;
    private CpmCacheAgent cpmCacheAgent;
    private MtbBaseLayout baseLayout;
    /**
     * Null until refresh's config callback resolves a valid position, so destroy and destroyCpm
     * skip it before then.
     */
    private AdLoadSession loadAgent;
    /**
     * Starts true so the first ad JSON always asks for a render.
     */
    private boolean needRenderNew = true;
    /**
     * Last non-empty JSON compared by setAdJson. "native_page" is never stored here.
     */
    private String adJson;
    /**
     * When true, setAdJson asks for a new render even if the JSON is unchanged.
     */
    private boolean forceRender;

    public AdAgent(MtbBaseLayout baseLayout) {
        this.baseLayout = baseLayout;
    }

    /**
     * Position is 0 when loadParams is null. The startup client's position always gets the "none"
     * animator, and any other position takes its animator and wait-load flag from DspConfigFile.
     * For example, with null loadParams and a startup position of 0, the animator is "none".
     */
    private DspRender buildRender(MtbBaseLayout adView, AbsRequest request, String requestName, int globalIdeaId, AdLoadParams loadParams,
                                  AdDataInfosBean dataInfosBean) {

        if (DEBUG) {
            LogUtils.debug("AdAgent", "buildRender() called with: adView = [" + adView + "], request = [" + request + "], dspName = [" + requestName
                    + "], ideaId = [" + globalIdeaId + "], params = [" + loadParams + "], bean = [" + dataInfosBean + "]");
        }
        int position = 0;
        if (loadParams != null) {
            position = loadParams.getPositionId();
        }
        // 启动页广告位不使用动画
        String animator;
        if (StartupAdClient.getInstance().getPositionId() == position) {
            animator = "none";
        } else {
            animator = DspConfigFile.getAnimator(position);
        }
        return new DspRender.Builder().setBaseLayout(adView).setIdeaId(globalIdeaId).setViewRequest(request).setAnimator(animator).setWaitLoad(DspConfigFile.needWaitLoad(position)).setLoadParams(loadParams).setDataInfos(dataInfosBean).
                setDspName(requestName).build();
    }

    /**
     * Runs in this order: refresh callback onShow, the render-fail observer action, clearing the
     * layout, then a report on the first dsp's request to the show callback. The report happens
     * only when both the request and the callback exist.
     */
    private void renderFailed() {
        if (DEBUG) {
            LogUtils.debug("AdAgent", "renderFailed, position : " + getDspAgent().getPosition());
        }
        if (baseLayout != null && baseLayout.getRefreshCallback() != null) {
            baseLayout.getRefreshCallback().onShow();
        }
        notifyRenderFail();
        clearAdView();
        final List<Dsp> list = getDspAgent().getDspList();
        if (!CollectionUtils.isEmptyList(list)) {
            Dsp dsp = list.get(0);
            AbsRequest request = dsp.getRequest();
            ShowCallback showCallback = getRenderCallback();
            if (request != null && showCallback != null) {
                if (DEBUG) {
                    LogUtils.debug("AdAgent", "renderFailed 回调showDefaultUi true, position : " + request.getAdType());
                }
                // The log marks the true argument as showing the default UI.
                showCallback.onReport(request.getDspName(), true, 0, 0);
            }
        }
    }

    private Context getContext() {
        if (baseLayout == null) {
            return null;
        }
        return baseLayout.getContext();
    }

    /**
     * Null when the layout's context does not resolve to an Activity, which skips the report in
     * renderFailed.
     */
    private ShowCallback getRenderCallback() {
        Activity activity = LaunchUtils.getActivity(getContext());
        if (activity == null) {
            return null;
        }
        return baseLayout.getShowCallback(activity);
    }

    private void notifyRenderFail() {
        // Passes the dsp agent's position so observers can tell which slot failed.
        ActionDispatcher.getInstance().fireUpdate("mtb.observer.render_fail_action", getDspAgent().getPosition());
    }

    public DspAgent getDspAgent() {
        if (dspAgent == null) {
            dspAgent = new MtbDspAgent();
        }
        return dspAgent;
    }

    /**
     * Expects the dsp agent to be a ListDspAgent, since the cast throws ClassCastException
     * otherwise. It also expects the agent to hold a dsp named "meitu", which is used whenever the
     * first request has a data callback.
     */
    public void refreshNativePage(final AdLoadParams loadParams) {

        if (DEBUG) {
            LogUtils.debug("AdAgent", "refreshNativePage() called with: loadParams = [" + loadParams + "]");
        }
        final Dsp mtbDsp = getDspAgent().findDspByRequestName("meitu");
        List<AbsRequest> requestList = ((ListDspAgent) getDspAgent()).getRequests();
        if (DEBUG) {
            LogUtils.debug("AdAgent", "[AdAgent] refreshNativePage, requestList not null \n" + "mtbDsp         : " + mtbDsp + "\n" + "requestList    : "
                    + requestList);
        }
        if (!CollectionUtils.isEmptyList(requestList) && requestList.get(0) != null) {
            final AbsRequest request = requestList.get(0);
            ResultCallback resultCallback = request.getDataRequest();
            // Idea id 0 and no data bean are passed, so the native page renders from the request's
            // own data callback.
            DspRender render = buildRender(baseLayout, request, "meitu", 0, loadParams, null);
            render.setEnabled(false);
            if (DEBUG) {
                LogUtils.debug("AdAgent", "[AdAgent] refreshNativePage, requestList not null \n" + "mtbDsp         : " + mtbDsp + "\n" + "requestList    : "
                        + requestList + "\n" + "adLoadCallBack : " + resultCallback);
            }
            if (resultCallback != null) {
                mtbDsp.renderNativePage(render, resultCallback);
            }
        } else {
            if (DEBUG) {
                LogUtils.error("AdAgent", "[AdAgent] refreshNativePage, request list is null!");
            }
        }
    }

    /**
     * Returns without any effect when cpmAgent is null or dspNames is empty. Otherwise it keeps
     * the agent so refresh and destroyCpm can release it later.
     */
    public void display(final AdLoadParams adLoadParams, CpmAgent cpmAgent, final String dspNames) {
        if (DEBUG) {
            LogUtils.debug("AdAgent", "display dspName = " + dspNames + " cpmAgent = " + cpmAgent + " position : " + adLoadParams.getPositionId());
        }
        if (cpmAgent == null || TextUtils.isEmpty(dspNames)) {
            return;
        }
        this.cpmAgent = cpmAgent;
        // Idea id -1 and a null request are passed because the CPM agent picks the DSP from
        // dspNames.
        DspRender render = buildRender(baseLayout, null, dspNames, -1, adLoadParams, null);
        this.cpmAgent.setDspRender(render, new EmptyCpmListener() {
            @Override
            public void onCpmRenderFailure() {
                if (DEBUG) {
                    LogUtils.debug("AdAgent", "display onCpmRenderFailure()");
                }
                notifyRenderFail();
                // Both failure and success start a network load for the same position with false,
                // unless this display came from a prefetch.
                if (!adLoadParams.isPrefetch()) {
                    AdLoadSession.loadNetAd(adLoadParams.getPositionId(), false);
                }
            }

            @Override
            public void onCpmRenderSuccess(DspScheduleInfo.DspSchedule dspSchedule) {
                if (DEBUG) {
                    LogUtils.debug("AdAgent", "display onCpmRenderSuccess()");
                }
                // 记录当日已展示
                FirstShowChecker.markFirstShow(adLoadParams.getPositionId(), TimeUtils.todayDate());
                // This runs after the day's first show is recorded, so it mirrors the failure
                // branch.
                if (!adLoadParams.isPrefetch()) {
                    AdLoadSession.loadNetAd(adLoadParams.getPositionId(), false);
                }
            }
        });
    }

    public void displayCache(AdLoadParams adLoadParams, CpmCacheAgent cpmCacheAgent, String dspNames) {
        if (DEBUG) {
            LogUtils.debug("AdAgent", "getCpmCacheAgent() called with: adLoadParams = [" + adLoadParams + "], dspNames = [" + dspNames + "]");
        }
        if (DEBUG) {
            LogUtils.debug("AdAgent", "[AdAgent] displayCache(): mCpmCacheAgent = " + cpmCacheAgent);
        }

        // Does nothing when either argument is missing. It then keeps the cache agent so refresh
        // and destroyCpm can release it.
        if (TextUtils.isEmpty(dspNames) || cpmCacheAgent == null) {
            return;
        }
        this.cpmCacheAgent = cpmCacheAgent;
        DspRender render = buildRender(baseLayout, null, dspNames, -1, adLoadParams, null);
        cpmCacheAgent.displayCache(render);
    }

    public void display(final AdLoadParams adLoadParams, AdDataInfosBean dataInfosBean) {
        // 售卖类型为3的广告不在这里渲染
        if (adLoadParams.getSaleType() == 3) {
            // Sale type 3 returns before anything is logged or rendered.
            return;
        }
        if (DEBUG) {
            LogUtils.debug("AdAgent", "display position = " + adLoadParams.getPositionId() + " adData = " + dataInfosBean);
        }
        if (dataInfosBean != null) {
            if (DEBUG) {
                LogUtils.debug("AdAgent", "display position : " + adLoadParams.getPositionId() + ", ad_idea_id : " + dataInfosBean.ad_idea_id);
            }
            // Uses a fresh MtbDspAgent for each call, separate from the dspAgent field that
            // destroy releases.
            MtbDspAgent dspAgent = new MtbDspAgent();
            Dsp dsp = dspAgent.getDspByName(adLoadParams.getPositionId(), "meitu", DspConfigFile.getAdConfigId2(adLoadParams.getPositionId()));
            if (dsp == null) {
                if (DEBUG) {
                    LogUtils.warn("AdAgent", "display dsp == null");
                }
                renderFailed();
                return;
            }
            AbsRequest request = dsp.getRequest();
            DspRender render = buildRender(baseLayout, request, "meitu", 0, adLoadParams, dataInfosBean);
            // In this callback, onStart means render failure, onTick means the ad was shown and
            // records today's first show, and onFinish only logs. This follows AbsDsp's hook
            // mapping.
            dsp.render(render, new CountdownCallback() {
                @Override
                public void onStart() {
                    if (DEBUG) {
                        LogUtils.debug("AdAgent",
                                "display onRenderFailed() position : " + adLoadParams.getPositionId() + " adLoadParams.getAdId:" + adLoadParams.getAdId()

                                        + " adLoadParams.getAdIdeaId:" + adLoadParams.getAdIdeaId());
                    }
                    renderFailed();
                }

                @Override
                public void onTick(long startupCountMills) {
                    if (DEBUG) {
                        LogUtils.debug("AdAgent", "display onRenderSuccess() position : " + adLoadParams.getPositionId() + " adLoadParams.getAdId:"
                                + adLoadParams.getAdId() + " adLoadParams.getAdIdeaId:" + adLoadParams.getAdIdeaId() + " startupCountMills : " + startupCountMills);
                    }
                    // 记录当日已展示
                    FirstShowChecker.markFirstShow(adLoadParams.getPositionId(), TimeUtils.todayDate());
                }

                @Override
                public void onFinish() {
                    if (DEBUG) {
                        LogUtils.debug("AdAgent", "display onFinished()" + adLoadParams.getPositionId() + " adLoadParams.getAdId:" + adLoadParams.getAdId()
                                + " adLoadParams.getAdIdeaId:" + adLoadParams.getAdIdeaId());
                    }
                }
            });
        } else {
            if (DEBUG) {
                LogUtils.warn("AdAgent", "display AdDataInfosBean is null !!!");
            }
            // Drops the prefetch agent and cached prefetch data for the position, so a later load
            // cannot reuse them. renderFailed runs only after that.
            CpmPrefetchManager.getInstance().removeAgent(adLoadParams.getPositionId());
            PrefetchCache.delete(adLoadParams.getPositionId());
            renderFailed();
        }
    }

    public void setDspAgent(DspAgent dspAgent) {
        if (DEBUG) {
            LogUtils.debug("AdAgent", "setDspAgent");
        }
        // Ignores null, so a set agent can only be replaced, never cleared.
        if (dspAgent != null) {
            this.dspAgent = dspAgent;
        }
    }

    public void setAdJson(String adJson) {
        if (DEBUG) {
            LogUtils.info("AdAgent", "[setAdJson] adJson : " + adJson + "   mAdJson : " + this.adJson);
        }
        // Empty input needs a render and stores the empty string. "native_page" needs a render but
        // returns before storing, so the previous JSON stays for the next comparison. For any
        // other value with previous "A" and forceRender false, "A" gives false and "B" gives true.
        if (TextUtils.isEmpty(adJson)) {
            setNeedRenderNew(true);
        } else if (adJson.equals("native_page")) {
            if (DEBUG) {
                LogUtils.info("AdAgent", "[setAdJson] 自定义页面，need render new");
            }
            setNeedRenderNew(true);
            return;
        } else {
            boolean isNewRender = !adJson.equals(this.adJson) || forceRender;
            setNeedRenderNew(isNewRender);
        }

        this.adJson = adJson;
        if (DEBUG) {
            LogUtils.info("AdAgent", "[setAdJson] isNeedRenderNew : " + needRenderNew + ", position : " + getDspAgent().getPosition());
        }
    }

    public void setNeedRenderNew(boolean needRenderNew) {
        if (DEBUG) {
            LogUtils.info("AdAgent", "[isNeedRenderNew] b : " + needRenderNew + ", position : " + getDspAgent().getPosition());
        }
        this.needRenderNew = needRenderNew;
    }

    /**
     * Dereferences baseLayout, so the layout passed to the constructor must not be null.
     */
    public void refresh() {
        final String adConfigId = baseLayout.getAdConfigId();

        if (DEBUG) {
            LogUtils.debug("AdAgent", "AdAgent start refresh adConfigId : " + adConfigId);
        }

        // The agents are released before the closed-ads check, so a refresh with ads closed still
        // tears down earlier CPM work.
        if (cpmAgent != null) {
            cpmAgent.destroy();
        }

        if (cpmCacheAgent != null) {
            cpmCacheAgent.release();
        }

        if (AdsGlobalConfig.isAdsClosed()) {
            if (DEBUG) {
                LogUtils.debug("AdAgent", "AdAgent refresh MtbGlobalAdConfig.isMtbAdsClosed().");
            }
            return;
        }
        /* 加载dsp配置文件 */
        DspConfigFile.loadConfig(new ConfigLoadListener() {
            @Override
            public void onLoaded(boolean isSuccess) {
                if (DEBUG) {
                    LogUtils.debug("AdAgent", "refresh run onCompleted isSuccess : " + isSuccess + ", adConfigId : " + adConfigId);
                }

                // Runs whether or not the config load succeeded. A config id that maps to -1 ends
                // the refresh without creating a session.
                int position = DspConfigFile.getAdPositionId(adConfigId);
                if (DEBUG) {
                    LogUtils.debug("AdAgent", "refresh run onCompleted 解析出的 position : " + position + ", adConfigId : " + adConfigId);
                }
                if (position == -1) {
                    return;
                }
                boolean isAllow = StartupAdClient.getInstance().isPositionMatch(position);
                // Callback mapping: load only logs, the two CPM callbacks go to displayCache and
                // display, and handleDataInfos sets the logo and displays non-prefetch data. Both
                // prefetch and cancel end in renderFailed.
                loadAgent = new AdLoadSession(position, new LoadOption(false, isAllow, false), new com.renvozo.business.ads.core.agent.AdAgent() {
                    @Override
                    public void load(AdLoadParams adLoadParams) {
                        if (DEBUG) {
                            LogUtils.debug("AdAgent", "onStartToLoadNetAd position : " + adLoadParams.getPositionId());
                        }
                    }

                    @Override
                    public void loadWithCpmListener(AdLoadParams adLoadParams, int position, String dspNames, ICpmListener iCpmListener) {
                        if (DEBUG) {
                            LogUtils.debug("AdAgent", "[CPMTest] adLoadParams ： " + adLoadParams + "onCpmCacheHitSuccess() position : " + position + ", dspName = "
                                    + dspNames);
                        }
                        // The cache agent is created with true and the session's listener, then
                        // handed to displayCache, which keeps it.
                        CpmCacheAgent agent = CpmCacheAgent.createCacheAgent(position, true, dspNames, iCpmListener);

                        displayCache(adLoadParams, agent, dspNames);
                    }

                    @Override
                    public void loadWithCpm(AdLoadParams adLoadParams, CpmAgent cpmAgent, String dspNames) {
                        if (DEBUG) {
                            LogUtils.debug("AdAgent", "[CPMTest] onLoadCpmSuccess() adLoadParams : " + adLoadParams + " cpmAgent : " + cpmAgent + ", dspName = "
                                    + dspNames);
                        }
                        display(adLoadParams, cpmAgent, dspNames);
                    }

                    @Override
                    public void handleDataInfos(AdLoadParams adLoadParams, AdDataInfosBean dataInfosBean) {
                        if (DEBUG) {
                            LogUtils.debug("AdAgent", "onLoadSuccess position : " + adLoadParams.getPositionId());
                        }
                        // 预拉取的结果不在这里展示
                        if (!adLoadParams.isPrefetch()) {
                            if (dataInfosBean != null && dataInfosBean.ad_data != null && dataInfosBean.ad_data.render_info != null) {
                                if (DEBUG) {
                                    LogUtils.debug("AdAgent", "onLoadSuccess position " + adLoadParams.getPositionId() + " color_index = "
                                            + dataInfosBean.ad_data.render_info.color_index);
                                }
                                // The logo type comes from the render info's color_index only when
                                // the data, ad_data and render_info are all present.
                                baseLayout.setLogoType(dataInfosBean.ad_data.render_info.color_index);
                            } else {
                                if (DEBUG) {
                                    LogUtils.debug("AdAgent", "onLoadSuccess not setLogoType position === " + adLoadParams.getPositionId() + " adData = " + dataInfosBean);
                                }
                            }
                            display(adLoadParams, dataInfosBean);
                        }
                    }

                    @Override
                    public void prefetch(AdLoadParams adLoadParams) {
                        if (DEBUG) {
                            LogUtils.debug("AdAgent", "onCpmRenderFailed position : " + adLoadParams.getPositionId());
                        }
                        renderFailed();
                    }

                    @Override
                    public void cancel(AdLoadParams adLoadParams) {
                        if (DEBUG) {
                            LogUtils.debug("AdAgent", "onLoadFailed position : " + adLoadParams.getPositionId());
                        }
                        renderFailed();
                    }
                });
                // Starts the session through the pool keyed by position. destroy later asks the
                // same pool whether that position has finished.
                AdSessionPool.runLoad(position, loadAgent);
            }
        });
    }

    public void setForceRender(boolean forceRender) {
        this.forceRender = forceRender;
    }

    public void destroy() {
        if (DEBUG) {
            LogUtils.debug("AdAgent", "destroy");
        }
        // getDspAgent creates an agent if none exists, so destroy always has one to release.
        getDspAgent().destroy();
        if (loadAgent != null) {
            // The flag comes from the pool's state for the dsp agent's position, not from the
            // position the session was created with.
            loadAgent.destroy(AdSessionPool.hasDone(getDspAgent().getPosition()));
        }
    }

    public void destroyCpm() {
        if (DEBUG) {
            LogUtils.debug("AdAgent", "destroyCpm");
        }
        if (cpmAgent != null) {
            cpmAgent.destroy();
        }
        // CPM缓存销毁
        if (cpmCacheAgent != null) {
            cpmCacheAgent.release();
        }
        if (loadAgent != null) {
            // Also asks the load session to drop its own CPM state. The fields are cleared
            // afterwards so a repeated call does nothing more.
            loadAgent.destroyCpm2();
        }
        cpmAgent = null;
        cpmCacheAgent = null;
    }

    @SuppressLint("WrongConstant")
    public void clearAdView() {
        if (DEBUG) {
            LogUtils.debug("AdAgent", "clearAdView");
        }
        if (baseLayout != null) {
            if (DEBUG) {
                LogUtils.debug("AdAgent", "clearAdView mAdBaseLayout.getVisibility ===== " + baseLayout.getVisibility());
            }
            baseLayout.setAdJson("");
            baseLayout.removeAllViews();
            baseLayout.postInvalidate();
        }
    }

    public boolean isNeedRenderNew() {
        return needRenderNew;
    }

}
