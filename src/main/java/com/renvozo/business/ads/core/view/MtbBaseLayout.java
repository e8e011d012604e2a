/*
 * Ad slot view that ties an AdAgent (loading and rendering) to a DSP agent and guards loading with
 * a refreshing flag. refresh sets the flag and rebuilds the internal MtbDspAgent from the config
 * id. The flag is cleared only by the shared RefreshLifecycleCallback (either outcome) or by
 * release. The host's lifecycle calls set the paused flag, forward to BaseLayout's presenter
 * methods, and trigger optional resume and pause callbacks. A relayout callback fires once on the
 * next layout pass.
 */
package com.renvozo.business.ads.core.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.callback.BooleanCallback;
import com.renvozo.business.ads.core.callback.ClickCallback;
import com.renvozo.business.ads.core.callback.LifecycleCallback;
import com.renvozo.business.ads.core.callback.PauseCallback;
import com.renvozo.business.ads.core.callback.ShowCallback;
import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.callback.ViewGroupCallback;
import com.renvozo.business.ads.core.dsp.agent.AdAgent;
import com.renvozo.business.ads.core.dsp.agent.DspAgent;
import com.renvozo.business.ads.core.dsp.agent.MtbDspAgent;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 广告位容器。宿主放入页面并设置广告配置 id，refresh 时按配置加载并渲染广告；
 * 宿主页面的生命周期通过 start / resume / pause / stop / release 传入。
 */
public class MtbBaseLayout extends BaseLayout {
    /**
     * Read once when the class is initialised, so later changes to LogUtils.isEnabled are not seen
     * here.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Built with this layout; whichever DspAgent was installed last, by setAdConfigId or
     * setDspAgent, is the one it loads with.
     */
    private final AdAgent adAgent = new AdAgent(this);
    /** 按广告配置 id 创建的 DSP，refresh 时重建 */
    private final MtbDspAgent dspAgent = new MtbDspAgent();
    /** 刷新结束（渲染失败或成功）时清除刷新标记 */
    private final LifecycleCallback refreshCallback = new RefreshLifecycleCallback(this);
    /**
     * Null or empty makes refresh do nothing.
     */
    private String adConfigId;
    /**
     * True from the start of refresh until refreshCallback or release clears it; while true,
     * further refresh calls are dropped, not queued.
     */
    private boolean refreshing;
    /**
     * Set by pause, cleared by both start and resume.
     */
    private boolean paused;
    /** 刚设置恢复回调后的第一次 resume */
    private boolean firstResume;
    private int logoType;
    private boolean recentRenderFailed;
    /** 容器高度随广告自适应，默认关闭 */
    private boolean adaptive;
    /** DFP 图标广告是否显示广告标识，默认不显示 */
    private boolean dfpIconShowAdLogo;
    /**
     * The callbacks below are only stored and handed back to whoever reads them, except resume,
     * pause and relayout, which this class invokes.
     */
    private ShowCallback showCallback;
    private ViewCallback closeCallback;
    private ViewGroupCallback customCallback;
    private BooleanCallback resumeCallback;
    private ClickCallback relayoutCallback;
    private PauseCallback pauseCallback;

    public MtbBaseLayout(Context context) {
        super(context);
    }

    public MtbBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MtbBaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Package access so RefreshLifecycleCallback can log with the same switch.
     */
    static boolean isDebug() {
        return DEBUG;
    }

    /**
     * Static package-level entry so RefreshLifecycleCallback can clear the private flag without a
     * public setter.
     */
    static void setRefreshing(MtbBaseLayout layout, boolean refreshing) {
        layout.refreshing = refreshing;
    }

    /**
     * Also reinstalls the internal dspAgent, replacing any agent given earlier to setDspAgent;
     * call setDspAgent afterwards to keep a custom one.
     */
    public void setAdConfigId(String adConfigId) {
        this.adConfigId = adConfigId;
        adAgent.setDspAgent(dspAgent);
    }

    public String getAdConfigId() {
        return adConfigId;
    }

    /**
     * A later setAdConfigId switches back to the internal agent.
     */
    public void setDspAgent(DspAgent dspAgent) {
        adAgent.setDspAgent(dspAgent);
    }

    public void setAdJson(String adJson) {
        adAgent.setAdJson(adJson);
    }

    public boolean isNeedRenderNew() {
        return adAgent.isNeedRenderNew();
    }

    public void setIsNeedRenderNew(boolean needRenderNew) {
        adAgent.setNeedRenderNew(needRenderNew);
    }

    /**
     * 加载并渲染配置 id 对应的广告；上一次刷新未结束时不重复发起。
     */
    public void refresh() {
        if (DEBUG) {
            LogUtils.d("MtbBaseLayout", "refresh adConfigId = " + adConfigId + ", refreshing = " + refreshing);
        }
        // Example: adConfigId "" or a refresh still running, so the call returns without loading
        // anything.
        if (TextUtils.isEmpty(adConfigId) || refreshing) {
            return;
        }
        // Set before loading so a refresh re-entered during loading is rejected.
        refreshing = true;
        // The internal agent is reconfigured from the id first and then initialised;
        // adAgent.refresh relies on that order.
        dspAgent.init(adConfigId);
        dspAgent.initDspAgent();
        adAgent.refresh();
    }

    public void refreshNativePage(AdLoadParams loadParams) {
        adAgent.refreshNativePage(loadParams);
    }

    /**
     * Always the same instance; the code that ends a render calls onShow or onHide on it to unlock
     * the next refresh.
     */
    public LifecycleCallback getRefreshCallback() {
        return refreshCallback;
    }

    public void setShowCallback(ShowCallback showCallback) {
        this.showCallback = showCallback;
    }

    /**
     * The activity argument is not used.
     */
    public ShowCallback getShowCallback(Activity activity) {
        return showCallback;
    }

    public void setMtbCloseCallback(ViewCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    public ViewCallback getMtbCloseCallback() {
        return closeCallback;
    }

    public void setMtbCustomCallback(ViewGroupCallback customCallback) {
        this.customCallback = customCallback;
    }

    public ViewGroupCallback getMtbCustomCallback() {
        return customCallback;
    }

    public void setMtbResumeCallback(BooleanCallback resumeCallback) {
        this.resumeCallback = resumeCallback;
        // The next resume reports true to this callback, and later ones report false.
        firstResume = true;
    }

    public void setMtbPauseCallback(PauseCallback pauseCallback) {
        this.pauseCallback = pauseCallback;
    }

    public void setMtbRelayoutCallback(ClickCallback relayoutCallback) {
        this.relayoutCallback = relayoutCallback;
        // Forces a layout pass so onLayout can fire the callback even if nothing else changes.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (relayoutCallback != null) {
            ClickCallback callback = relayoutCallback;
            // Cleared before calling, so it fires once, and a callback set from inside onClick
            // survives for the next layout.
            relayoutCallback = null;
            callback.onClick();
        }
    }

    /**
     * 容器的固定高度，未固定时为 0。
     */
    public int getMaxHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so they give 0; a fixed height of 300 gives
        // 300.
        return params != null && params.height > 0 ? params.height : 0;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public boolean isDfpIconShowAdLogo() {
        return dfpIconShowAdLogo;
    }

    /**
     * 需要重新渲染时，渲染前先清空旧的广告视图。
     */
    public boolean shouldRemoveAllViews() {
        // Same flag as isNeedRenderNew, so clearing old views and rendering anew always go
        // together.
        return isNeedRenderNew();
    }

    public void setLogoType(int logoType) {
        this.logoType = logoType;
    }

    public void setRecentRenderFailed(boolean recentRenderFailed) {
        this.recentRenderFailed = recentRenderFailed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start(Activity activity) {
        // Only clears paused; no presenter or callback is called.
        paused = false;
    }

    public void resume(Activity activity) {
        paused = false;
        // Presenter resumes before the callback sees firstResume, which is then cleared; without a
        // callback, firstResume stays true.
        resumePresenter();
        if (resumeCallback != null) {
            resumeCallback.onResult(firstResume);
            firstResume = false;
        }
    }

    public void pause() {
        paused = true;
        // Flag is set before the presenter and callback run, so isPaused already answers true
        // inside them.
        pausePresenter();
        if (pauseCallback != null) {
            pauseCallback.onPause();
        }
    }

    public void stop() {
        // Does not touch paused.
        stopPresenter();
    }

    /**
     * 释放当前广告的加载与渲染，之后仍可再次 refresh。
     */
    public void release() {
        // Cleared first so refresh works again even though no lifecycle callback will arrive for
        // the dropped load.
        refreshing = false;
        adAgent.destroyCpm();
        adAgent.destroy();
    }

    public void destroy() {
        // Release runs before the presenter is finished.
        release();
        finishPresenter();
    }
}
