/*
 * Drives one CPM ad request for an ad position, from creation to rendering. The static factories
 * check the inputs and turn the DSP names into ConfigArgs through CpmHelper. CpmAgentBuilder then
 * wires a ConfigInfo, a DspScheduleInfo, a NetworkDispatcher that holds this agent, and a
 * DispatchListener renderer. startLoad or startPrefetch marks the agent running and starts the
 * first dispatch round; dispatchNetSuccess and dispatchNetFailed record the result and pass it to
 * the renderer and the ICpmListener. preloadState gates every step, so after cancel or destroy,
 * loads and results are ignored.
 */
package com.renvozo.business.ads.core.cpm;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.cpm.config.ConfigArgs;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.config.Constants;
import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.dispatch.DispatchListener;
import com.renvozo.business.ads.core.cpm.dispatch.EmptyDispatchListener;
import com.renvozo.business.ads.core.cpm.dispatch.NetworkDispatcher;
import com.renvozo.business.ads.core.cpm.dispatch.RenderDispatcher;
import com.renvozo.business.ads.core.cpm.helper.CpmHelper;
import com.renvozo.business.ads.core.data.config.AdDataConfig;
import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.dsp.bean.DspConfigNode;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CPM 广告异步加载触发入口
 */
@MainThread
public final class CpmAgent {

    private static final boolean DEBUG = LogUtils.isEnabled;

    private static final String TAG = "CpmAgent";

    /**
     * State codes stored in preloadState; the initial state 0 has no constant. The same values
     * index Constants.CPM_AGENT_STATE when logging.
     */
    private static final int CPM_AGENT_PRELOAD_STATE_RUNNING = 1;
    private static final int CPM_AGENT_PRELOAD_STATE_CANCELED = 2;
    private static final int CPM_AGENT_PRELOAD_STATE_SUCCESS = 3;
    private static final int CPM_AGENT_PRELOAD_STATE_FAILURE = 4;
    private static final int CPM_AGENT_PRELOAD_STATE_DESTROYED = 5;

    /**
     * 包含了CPM请求策略及配置文件的管理器
     */
    private ConfigInfo configInfo;

    /**
     * 根据配置文件生成的请求策略表，该类也包含了CpmExecutable的初始化及调用
     */
    private DspScheduleInfo dspScheduleInfo;

    /**
     * CPM请求的驱动器，根据请求策略表，逐层调度DSP的请求
     */
    private NetworkDispatcher loader;

    /**
     * 服务端数据请求成功后，根据广告元数据进行渲染的二次调度类
     */
    private DispatchListener renderer;

    /**
     * 外部提供的回调接口，在CPM异步流程中进行通知
     */
    private ICpmListener listener;

    /**
     * 当前请求循环中，返回成功的CPM DSP，请求还未返回、请求失败或已销毁时为null
     */
    private DspScheduleInfo.DspSchedule successSchedule;

    /**
     * 记录CPM服务端全链路数据请求的起始时间
     */
    private static volatile long loadStartTime;
    /**
     * 记录CPM服务端全链路数据请求的结束时间（无论成功或者失败）
     */
    private static volatile long loadEndTime;

    /**
     * 刻画当前CpmAgent的状态，只有CpmAgent未被取消或销毁时，才能调用不同的接口，否则直接return
     * <pre><code>
     * 0. 初始状态
     * 1. 已经处于请求中
     * 2. 已经被取消
     * 3. 已经处于全链路成功状态
     * 4. 已经处于全链路失败状态
     * 5. 已经被销毁
     * </code></pre>
     */
    private volatile int preloadState = 0;

    /**
     * Agents are built only by CpmAgentBuilder, which fills the fields; the static factories are
     * the public way in.
     */
    private CpmAgent() {
    }

    /**
     * 获取当前CPM全链路请求耗时
     *
     * @return 如果请求周期完整 返回结束时间减去开始时间的周期，否则返回0
     */
    public static long getDuration() {
        // Both timestamps are static and shared by all agents. Example: start 1000 and end 1350
        // give 350. If a new load starts at 2000 before any result, end 1350 is behind start, so 0
        // is returned instead of a negative value.
        return (loadEndTime > loadStartTime) ? (loadEndTime - loadStartTime) : 0;
    }

    /**
     * 创建预取的CpmAgent
     *
     * @param position 广告位ID
     * @param timeout  CPM全链路请求的超时时间
     * @param dspNames 用户传入的CPM DSP请求名字列表
     * @param listener 用户提供的CPM请求回调监听
     * @return 返回被创建的CpmAgent
     */
    @Nullable
    public static CpmAgent createPrefetchAgent(int position, double timeout,
                                               List<String> dspNames, ICpmListener listener) {
        // A failed check returns null without calling the listener, unlike createCpmAgent.
        if (!validate(timeout, dspNames)) {
            return null;
        }
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] getPrefetchAgent() for position = " + position + ", dspNames = " + dspNames +
                    ", timeout = "
                    + timeout);
        }
        // Defaults to a copy of the input; it is replaced below when the position is a main ad
        // position.
        List<String> newDspList = new ArrayList<>(dspNames);

        // 判断position是否为主广告位，如果是，过滤掉dfp渠道
        List<DspConfigNode> mainAdNodes = DspConfigFile.getMainAdNodes();
        if (!CollectionUtils.isEmptyList(mainAdNodes)) {
            for (DspConfigNode node : mainAdNodes) {
                // Only the first node matching this position and flagged as main ad is used, and
                // the loop stops after it. Example: names [a, b] with b in
                // AdDataConfig.dfpChannels become [a].
                if (node.position == position && node.isMainAd) {
                    // 过滤掉dfp的渠道
                    if (DEBUG) {
                        LogUtils.i(TAG, "[CpmAgent] getPrefetchAgent(): " + position +
                                " is main ad and prefetch, remove all dfp");
                    }
                    List<String> resultDspList = new ArrayList();
                    for (String name : dspNames) {
                        if (!AdDataConfig.dfpChannels.contains(name)) {
                            resultDspList.add(name);
                        }
                    }
                    if (DEBUG) {
                        LogUtils.i(TAG, "[CpmAgent] getPrefetchAgent(): new dspList = " + resultDspList);
                    }
                    newDspList = resultDspList;
                    break;
                }
            }
        }

        // An empty list here means every name was a dfp channel, because validate already rejected
        // an empty input.
        if (CollectionUtils.isEmptyList(newDspList)) {
            if (DEBUG) {
                LogUtils.i(TAG, "[CpmAgent] getPrefetchAgent(): prefetch main ad " + position + " all cpm dsp are dfp!!");
            }
            return null;
        }

        // initConfigArgs may yield an empty list, and then no agent is built.
        List<ConfigArgs> configArgsList = CpmHelper.initConfigArgs(position, timeout, newDspList);
        if (CollectionUtils.isEmptyList(configArgsList)) {
            return null;
        }

        // Prefetch agents are marked as preload, so buildAgent gives them an
        // EmptyDispatchListener; real rendering starts only once setDspRender is called.
        return new CpmAgentBuilder() //
                .setPreload(true) //
                .setUsePreload() //
                .setMaxScheduleCount(SettingsManager.getMaxRequestNum(position)) //
                .setPosition(position) //
                .setPriorityList(configArgsList) //
                .setListener(listener) //
                .buildAgent();
    }

    /**
     * 创建CPM请求，但是不启动
     *
     * @param position   广告位ID
     * @param timeout    CPM全链路请求的超时时间
     * @param dspNames   用户传入的CPM DSP请求名字列表
     * @param usePreload 是否使用预加载的机制
     * @param dspRender  用户提供的DspRender，如果CpmAgent不需要自己进行广告渲染，此字段可以不传
     * @param listener   用户提供的CPM请求回调监听
     * @return 返回被创建的CpmAgent
     */
    @Nullable
    public static CpmAgent createCpmAgent(int position, double timeout,
                                          @NonNull List<String> dspNames,
                                          boolean usePreload,
                                          @Nullable DspRender dspRender, @Nullable ICpmListener listener) {
        if (!validate(timeout, dspNames)) {
            // Every failure path in this factory tells the listener that both the network and
            // rendering failed, so a caller waiting on callbacks still gets an answer.
            notifyAllFailure(listener);
            return null;
        }
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] getCpmAgent() for position = " + position + ", dspNames = " + dspNames +
                    ", usePreload = " + usePreload + ", timeout = " + timeout);
        }
        List<ConfigArgs> configArgsList = CpmHelper.initConfigArgs(position, timeout, dspNames);
        if (CollectionUtils.isEmptyList(configArgsList)) {
            if (DEBUG) {
                LogUtils.i(TAG, "getCpmAgent CollectionUtils.isEmpty(configArgsList)");
            }
            notifyAllFailure(listener);
            return null;
        } else {
            if (DEBUG) {
                LogUtils.i(TAG, "[CPMTest] getCpmAgent() SUCCESS for position = " + position + ", dspNames = " + dspNames);
            }
            // Preload is false here, so a non-null dspRender gets a RenderDispatcher at build
            // time; usePreload only adds the use-preload setting to ConfigInfo.
            CpmAgentBuilder builder = new CpmAgentBuilder()//
                    .setPreload(false) //
                    .setPosition(position)//
                    .setMaxScheduleCount(SettingsManager.getMaxRequestNum(position)) //
                    .setPriorityList(configArgsList)//
                    .setListener(listener) //
                    .setDspRender(dspRender);
            if (usePreload) {
                builder.setUsePreload();
            }
            return builder.buildAgent();
        }
    }

    /**
     * CPM Agent的构造器
     */
    static class CpmAgentBuilder {

        /**
         * Collects the settings that go into ConfigInfo; listener and dspRender are kept apart
         * because they go to the agent and its renderer instead.
         */
        private ConfigInfo.Builder builder;

        private ICpmListener listener;

        private DspRender dspRender;

        public CpmAgentBuilder() {
            builder = new ConfigInfo.Builder();
        }

        public CpmAgentBuilder setUsePreload() {
            builder.setUsePreload();
            return this;
        }

        public CpmAgentBuilder setPosition(int position) {
            builder.setPosition(position);
            return this;
        }

        public CpmAgentBuilder setListener(ICpmListener listener) {
            this.listener = listener;
            return this;
        }

        public CpmAgentBuilder setDspRender(DspRender dspRender) {
            this.dspRender = dspRender;
            return this;
        }

        public CpmAgentBuilder setPriorityList(List<ConfigArgs> priorityList) {
            builder.setPriorityList(priorityList);
            return this;
        }

        public CpmAgentBuilder setPreload(boolean isPreload) {
            builder.setIsPreload(isPreload);
            return this;
        }

        /**
         * 设置策略表最大执行次数
         */
        public CpmAgentBuilder setMaxScheduleCount(int maxScheduleCount) {
            builder.setMaxScheduleCount(maxScheduleCount);
            return this;
        }

        public CpmAgent buildAgent() {
            CpmAgent agent = new CpmAgent();
            // ConfigInfo must exist before DspScheduleInfo.getInstance, which builds the schedule
            // table from it.
            agent.configInfo = builder.build();
            agent.listener = this.listener;
            agent.dspScheduleInfo = DspScheduleInfo.getInstance(agent.configInfo);
            //未配置预加载且提供了DspRender时，使用渲染分发器
            agent.renderer = agent.configInfo.isPreload() ? new EmptyDispatchListener() :
                    (dspRender == null ? new EmptyDispatchListener() : new RenderDispatcher(dspRender, this.listener));
            // The dispatcher is created last because it receives the finished schedule table and
            // the agent itself.
            agent.loader = new NetworkDispatcher(agent.dspScheduleInfo, agent);

            if (DEBUG) {
                LogUtils.i(TAG, "[CPMTest] build cpmAgent for preload = " + agent.configInfo.isPreload());
            }
            return agent;
        }
    }

    /**
     * 设置CpmAgent的预加载状态
     *
     * @param state {@link Constants#CPM_AGENT_STATE}
     */
    private void setPreloadState(int state) {
        // The old and new values index Constants.CPM_AGENT_STATE in these logs, so state must be a
        // valid index there.
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] CpmAgent old preload state " + Constants.CPM_AGENT_STATE[preloadState]
                    + " for " + configInfo.getPosition());
        }
        preloadState = state;
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] CpmAgent new preload state " + Constants.CPM_AGENT_STATE[preloadState]
                    + " for " + configInfo.getPosition());
        }
    }

    /**
     * 通知listener网络请求及渲染均已失败
     */
    private static void notifyAllFailure(ICpmListener listener) {
        // It can run before any agent exists, so the duration reported is whatever the shared
        // static timestamps hold.
        if (listener != null) {
            listener.onCpmNetFailure(getDuration());
            listener.onCpmRenderFailure();
        }
    }

    /**
     * Runs the checks in this order: names not empty, each name supported by some DSP, timeout
     * positive, network available. The first failing check returns false. Example: valid names
     * with timeout 0 fail at the third check. NextCpmAgent uses it too.
     */
    public static boolean validate(double timeout, List<String> dspNames) {
        if (CollectionUtils.isEmptyList(dspNames)) {
            if (DEBUG) {
                LogUtils.i(TAG, "[CPMTest] validate() for dspNames = " + dspNames);
            }
            return false;
        }
        for (String dspName : dspNames) {
            if (!CpmHelper.isSupportedByAnyDsp(dspName)) {
                if (DEBUG) {
                    LogUtils.i(TAG, "[CPMTest] validate() for dspName = " + dspName);
                }
                return false;
            }
        }
        if (timeout <= 0) {
            if (DEBUG) {
                LogUtils.i(TAG, "[CPMTest] validate() for timeout = " + timeout);
            }
            return false;
        }
        if (!NetUtils.isNetworkAvailable()) {
            if (DEBUG) {
                LogUtils.i(TAG, "[CPMTest] validate() for NetUtils.isNetEnable() = " + NetUtils.isNetworkAvailable());
            }
            return false;
        }
        return true;
    }

    /**
     * 通知所有Listener，net请求已经成功返回
     *
     * @param schedule CPM 请求返回的广告数据元数据
     */
    private void notifyNetSuccess(DspScheduleInfo.DspSchedule schedule) {
        if (listener != null) {
            listener.onCpmNetSuccess(schedule);
        }
    }

    /**
     * 判断CpmAgent是否处于有效状态，<code>preloadState</code>处于如下状态时，返回false
     * <ol>
     * <li>CPM_AGENT_PRELOAD_STATE_CANCELED</li>
     * <li>CPM_AGENT_PRELOAD_STATE_DESTROYED</li>
     * </ol>
     *
     * @return {@code true} 当AgentState不是CPM_AGENT_PRELOAD_STATE_CANCELED 或者
     * CPM_AGENT_PRELOAD_STATE_DESTROYED
     */
    private boolean isActive() {
        // Success and failure still count as active, so a finished agent can be started again.
        return preloadState != CPM_AGENT_PRELOAD_STATE_CANCELED && preloadState != CPM_AGENT_PRELOAD_STATE_DESTROYED;
    }

    /**
     * 通知所有的Listener网络请求已经失败
     */
    private void notifyNetFailure() {
        if (listener != null) {
            listener.onCpmNetFailure(getDuration());
        }
    }

    /**
     * CPM请求成功后，进行回调通知
     *
     * @param success CPM请求返回的广告元数据
     */
    public void dispatchNetSuccess(DspScheduleInfo.DspSchedule success) {
        // Results arriving after cancel or destroy are dropped.
        if (!isActive()) {
            return;
        }

        // The renderer hears of the success before the state changes and before the listener does.
        // The schedule is kept so that a later setDspRender can render it.
        renderer.onSuccess(success);
        successSchedule = success;
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] dispatchNetSuccess() mSuccessSchedule = " + successSchedule);
        }
        setPreloadState(CPM_AGENT_PRELOAD_STATE_SUCCESS);
        notifyNetSuccess(success);
        // The end time is recorded only after the renderer and listener have been called.
        loadEndTime = System.currentTimeMillis();
    }

    /**
     * 设置DspRender进行渲染
     *
     * @param dspRender CPM广告的样式渲染对象
     */
    public void setDspRender(DspRender dspRender, ICpmListener listener) {
        if (!isActive()) {
            return;
        }
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] setDspRender() for dspRender = " + dspRender + ", cpmListener = " + listener);
        }
        // A null render, or one without a base layout, is ignored silently and the current
        // renderer stays.
        if (dspRender == null || !dspRender.hasBaseLayout()) {
            return;
        }

        // Replaces whatever renderer was there, including the one chosen at build time.
        renderer = new RenderDispatcher(dspRender, listener);
        // With a stored success the ad renders at once. Otherwise, whether the request is still
        // running or has failed, the new renderer gets onFailure right away. A success that
        // arrives later still reaches this renderer through dispatchNetSuccess.
        if (successSchedule != null) {
            if (DEBUG) {
                LogUtils.i(TAG, "[CPMTest] setDspRender() mSuccessSchedule = " + successSchedule);
            }
            renderer.onSuccess(successSchedule);
        } else {
            if (DEBUG) {
                LogUtils.i(TAG, "[CPMTest] setDspRender() mSuccessSchedule is null");
            }
            renderer.onFailure();
        }
    }

    /**
     * 预拉取CPM
     */
    public void startPrefetch() {
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] start prefetchCpm() ");
        }
        // Same path as a normal load; what makes it a prefetch is the preload flag set at build
        // time.
        startLoad();
    }

    /**
     * 外部调用者，主动取消预加载的CpmAgent网络请求，取消后，CpmAgent不再有效.
     */
    public void cancel() {
        // Only a running agent can be canceled; in the initial, success or failure state this does
        // nothing.
        if (isRunning()) {
            if (DEBUG) {
                LogUtils.i(TAG, "[CPMTest] cancel() CpmAgent preload state " + Constants.CPM_AGENT_STATE[preloadState]
                        + " for " + configInfo.getPosition());
            }
            loader.destroy();
            // Set directly, without the logging of setPreloadState. From here isActive is false,
            // so later results are ignored.
            preloadState = CPM_AGENT_PRELOAD_STATE_CANCELED;
        }
    }

    /**
     * 判断CpmAgent是否处于请求状态
     *
     * @return {@code true} 表示CpmAgent处于请求状态，不能覆盖
     */
    public boolean isRunning() {
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] isRunning() CpmAgent preload state " + Constants.CPM_AGENT_STATE[preloadState]
                    + " for " + configInfo.getPosition());
        }
        // True only while a load is in flight; the managers check this to avoid replacing an agent
        // mid-request.
        return preloadState == CPM_AGENT_PRELOAD_STATE_RUNNING;
    }

    /**
     * 判断当前AgentState是否处于成功状态
     *
     * @return {@code true} CPM请求成功
     */
    public boolean isSuccess() {
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] isSuccess() CpmAgent preload state " + Constants.CPM_AGENT_STATE[preloadState]
                    + " for " + configInfo.getPosition());
        }
        return preloadState == CPM_AGENT_PRELOAD_STATE_SUCCESS;
    }

    /**
     * 销毁CpmAgent
     * <ul>
     * <li>1. 释放CPM请求调度器</li>
     * <li>2. 释放CPM渲染分发器</li>
     * </ul>
     */
    public void destroy() {
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] destroy()");
        }
        // The state is set first, so a result that still arrives sees an inactive agent and
        // returns before touching the fields nulled below. configInfo is kept because the logging
        // reads it.
        setPreloadState(CPM_AGENT_PRELOAD_STATE_DESTROYED);
        // The null checks let destroy run more than once.
        if (loader != null) {
            loader.destroy();
        }
        if (renderer != null) {
            renderer.clear();
        }
        successSchedule = null;
        loader = null;
        renderer = null;
        dspScheduleInfo = null;
        listener = null;
    }

    /**
     * 开始请求CPM数据
     */
    public void startLoad() {
        // After cancel or destroy this returns early, so the nulled loader is never used.
        if (!isActive()) {
            return;
        }
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] start loadCpm()");
        }
        setPreloadState(CPM_AGENT_PRELOAD_STATE_RUNNING);
        // Overwrites the shared start time, which also changes what getDuration reports for other
        // agents.
        loadStartTime = System.currentTimeMillis();
        loader.executeFirstRound();
    }

    /**
     * CPM请求失败后，进行回调通知
     */
    public void dispatchNetFailed() {
        if (!isActive()) {
            return;
        }
        renderer.onFailure();
        // Drops any earlier success, so a later setDspRender reports failure instead of rendering
        // old data.
        successSchedule = null;
        if (DEBUG) {
            LogUtils.i(TAG, "[CPMTest] dispatchNetFailed()");
        }
        setPreloadState(CPM_AGENT_PRELOAD_STATE_FAILURE);
        notifyNetFailure();
        loadEndTime = System.currentTimeMillis();
    }
}
