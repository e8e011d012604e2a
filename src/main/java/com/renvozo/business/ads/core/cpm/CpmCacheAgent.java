/*
 * Shows an ad for one position and one DSP name from data already cached, with no network round.
 * createCacheAgent builds a one-entry schedule table and binds its first schedule to an
 * executable. execute asks that executable to load its cache, and displayCache renders the
 * schedule through a RenderDispatcher tied to the ICpmListener. Failure paths call the listener's
 * net and render failure callbacks. release drops the renderer, listener and schedule; after that,
 * displayCache notifies nobody.
 */
package com.renvozo.business.ads.core.cpm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.business.ads.core.cpm.callback.EmptyCpmCallback;
import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.cpm.config.ConfigArgs;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.dispatch.RenderDispatcher;
import com.renvozo.business.ads.core.cpm.helper.CpmHelper;
import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责管理单个cpm缓存
 *
 */
public final class CpmCacheAgent {

    private static final boolean DEBUG = LogUtils.isEnabled;

    private static final String TAG = "CpmCacheAgent";

    /**
     * 当前请求循环中，返回成功的CPM DSP，注意该字段可能为null
     */
    private DspScheduleInfo.DspSchedule schedule;

    /**
     * CPM服务端全链路成功后，根据广告元数据进行样式渲染的调度类
     */
    private RenderDispatcher renderer;

    /**
     * 外部提供的回调接口，在CPM异步流程中进行通知
     */
    private ICpmListener listener;

    private CpmCacheAgent(DspScheduleInfo.DspSchedule schedule, ICpmListener listener) {
        this.schedule = schedule;
        this.listener = listener;
    }

    /**
     * 根据入参创建CpmCacheAgent
     *
     * @param position         广告位ID
     * @param usePreload       是否使用预加载
     * @param dspName          dsp名字
     * @param listener         用户提供的CPM请求回调监听
     * @return 返回被创建的CpmCacheAgent
     */
    @Nullable
    public static CpmCacheAgent createCacheAgent(int position, boolean usePreload,
                                                 @NonNull String dspName, @Nullable ICpmListener listener) {
        // Only the DSP name is checked; there is no network or timeout check on this path.
        if (!CpmHelper.isSupportedByAnyDsp(dspName)) {
            notifyAllFailure(listener);
            return null;
        }

        if (DEBUG) {
            LogUtils.i(TAG, "[CpmCacheAgent] getCacheCpmAgent() for position = " + position + ", dspName = " + dspName);
        }

        List<String> dspNames = new ArrayList<>();
        dspNames.add(dspName);

        // Timeout 0 is passed here. CpmAgent.validate would reject that value, but it is not
        // called on this path.
        List<ConfigArgs> configArgsList = CpmHelper.initConfigArgs(position, 0, dspNames);
        if (CollectionUtils.isEmptyList(configArgsList)) {
            if (DEBUG) {
                LogUtils.i(TAG, "[CpmCacheAgent] getCacheCpmAgent(): configArgs is empty");
            }
            notifyAllFailure(listener);
            return null;
        }

        // build can still return null when the schedule table is empty, and that null reaches the
        // caller without the listener being told.
        return new CpmCacheAgentBuilder() //
                .setPosition(position)//
                .addDspName(dspName)      // 添加缓存的dsp名字
                .setPriorityList(configArgsList)//
                .setListener(listener) //
                .setUsePreload(usePreload)
                .setMaxScheduleCount(SettingsManager.getMaxRequestNum(position)) //
                .build();
    }

    /**
     * 通知listener网络请求及渲染均已失败
     */
    private static void notifyAllFailure(ICpmListener listener) {
        if (listener != null) {
            // The duration is always 0 here because no request was timed.
            listener.onCpmNetFailure(0);
            listener.onCpmRenderFailure();
        }
    }

    /**
     * CPM缓存加载(本地)
     */
    public void execute() {
        // Loads only when an executable exists and reports an available cache; otherwise nothing
        // happens and no callback is made.
        if (schedule != null && schedule.isExecutableExist() && schedule.getExecutable().isCacheAvailable()) {
            schedule.getExecutable().execute();
        }
    }

    /**
     * 显示缓存
     *
     * @param dspRender 广告样式渲染对象
     */
    public void displayCache(DspRender dspRender) {
        if (dspRender == null || !dspRender.hasBaseLayout()) {
            if (DEBUG) {
                LogUtils.i(TAG, "[CpmCacheAgent] displayCache(): no dspRender " + dspRender);
            }
            notifyAllFailure(listener);
            return;
        }

        // The renderer is created before the schedule checks, so release can clear it even when
        // the display fails.
        renderer = new RenderDispatcher(dspRender, listener);
        if (schedule != null) {
            if (!schedule.isExecutableExist()) {
                if (DEBUG) {
                    LogUtils.i(TAG, "[CpmCacheAgent] getCpmCacheAgent(): executable not exist");
                }
                notifyAllFailure(listener);
                return;
            }
            if (!schedule.getExecutable().isCacheAvailable()) {
                if (DEBUG) {
                    LogUtils.i(TAG, "[CpmCacheAgent] getCpmCacheAgent(): isCacheAvailable false");
                }
                notifyAllFailure(listener);
                return;
            }
            if (DEBUG) {
                LogUtils.i(TAG,
                        "[CpmCacheAgent] displayCache(): display dspSchedule = [" + schedule + "]" + ", adLoadParams = [" + dspRender.getLoadParams() + "]");
            }
            // Copies the content type from the render's load parameters onto the schedule config
            // before rendering; this is skipped when either is null.
            if (schedule.getConfig() != null && dspRender.getLoadParams() != null) {
                // 设置内容类型
                schedule.getConfig().setDataType(dspRender.getLoadParams().getDataType());
            }
            renderer.onSuccess(schedule);
        } else {
            if (DEBUG) {
                LogUtils.i(TAG, "[CpmCacheAgent] displayCache(): initialized failed");
            }
            notifyAllFailure(listener);
        }
    }

    public void release() {
        // The null check lets release run more than once.
        if (renderer != null) {
            renderer.clear();
        }
        renderer = null;
        listener = null;
        schedule = null;
    }


    /**
     * CPM Agent的构造器
     */
    static class CpmCacheAgentBuilder {

        ConfigInfo.Builder builder;

        ICpmListener listener;

        List<String> dspNames;

        public CpmCacheAgentBuilder() {
            builder = new ConfigInfo.Builder();
            dspNames = new ArrayList<>();
        }

        public CpmCacheAgentBuilder setPosition(int position) {
            builder.setPosition(position);
            return this;
        }

        public CpmCacheAgentBuilder setListener(ICpmListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Names collected here go to initExecutable in build; createCacheAgent adds exactly one.
         */
        public CpmCacheAgentBuilder addDspName(String dspName){
            dspNames.add(dspName);
            return this;
        }

        public CpmCacheAgentBuilder setPriorityList(List<ConfigArgs> priorityList) {
            builder.setPriorityList(priorityList);
            return this;
        }

        public CpmCacheAgentBuilder setUsePreload(boolean isUsePreload) {
            // false leaves the ConfigInfo builder untouched.
            if (isUsePreload) {
                builder.setUsePreload();
            }
            return this;
        }

        /**
         * 设置策略表最大执行次数
         */
        public CpmCacheAgentBuilder setMaxScheduleCount(int maxScheduleCount) {
            builder.setMaxScheduleCount(maxScheduleCount);
            return this;
        }

        public CpmCacheAgent build() {
            ConfigInfo configInfo = builder.build();
            DspScheduleInfo scheduleInfo = DspScheduleInfo.getInstance(configInfo);
            // An empty schedule table yields null instead of an agent.
            if (CollectionUtils.isEmptyList(scheduleInfo.getScheduleList())) {
                return null;
            }
            // Only the first schedule is used. It gets an executable with an EmptyCpmCallback and
            // the collected DSP names.
            DspScheduleInfo.DspSchedule schedule = scheduleInfo.getScheduleList().get(0);
            schedule.initExecutable(new EmptyCpmCallback(), dspNames);
            return new CpmCacheAgent(schedule, this.listener);
        }
    }
}
