/*
 * Starts early loads for the CPM DSPs in the next round of a schedule table. createNextAgent
 * checks the inputs with CpmAgent.validate, builds ConfigInfo and DspScheduleInfo through
 * NextCpmAgentBuilder, and takes no listener. loadNext filters the next-round schedules down to
 * CPM DSPs. It then asks each executable that has no available cache to load, passing it the given
 * ProgressCallback.
 */
package com.renvozo.business.ads.core.cpm;

import com.renvozo.business.ads.core.callback.ProgressCallback;
import com.renvozo.business.ads.core.cpm.callback.EmptyCpmCallback;
import com.renvozo.business.ads.core.cpm.callback.IExecutable;
import com.renvozo.business.ads.core.cpm.config.ConfigArgs;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.helper.CpmHelper;
import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NextCpmAgent {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * 包含了CPM请求策略及配置文件的管理器
     */
    ConfigInfo configInfo;

    /**
     * 根据配置文件生成的请求策略表，该类也包含了CpmExecutable的初始化及调用
     */
    DspScheduleInfo scheduleInfo;

    private NextCpmAgent() {
    }

    public static NextCpmAgent createNextAgent(int position, double timeout, List<String> dspNames) {
        if (DEBUG) {
            LogUtils.i("NextCpmAgent", "[CPMTest] getNextCpmAgent() position = " + position + ", dspNames = " +
                    dspNames + ", timeout = " + timeout);
        }

        // Returns null on any failed check, with no callback, since this agent has no listener.
        if (!CpmAgent.validate(timeout, dspNames)) {
            return null;
        } else {
            List<ConfigArgs> configArgs = CpmHelper.initConfigArgs(position, timeout, dspNames);
            if (CollectionUtils.isEmptyList(configArgs)) {
                return null;
            }

            return new NextCpmAgentBuilder()
                    .setPosition(position)
                    .setMaxScheduleCount(SettingsManager.getMaxRequestNum(position))
                    .setPriorityList(configArgs)
                    .build();
        }
    }

    /**
     * 对下一轮策略中的CPM渠道提前加载
     *
     * @param position 广告位ID
     * @param callback 提前加载的回调
     */
    public void loadNext(int position, ProgressCallback callback) {
        // An empty next-round list makes loadNext do nothing.
        List<DspScheduleInfo.DspSchedule> nextScheduleList = this.scheduleInfo.getNextScheduleList();
        if (!CollectionUtils.isEmptyList(nextScheduleList)) {
            if (DEBUG) {
                LogUtils.i("NextCpmAgent", "[CPMTest] loadNext() first step " + "for position = " + position
                        + ", dspNames = " + nextScheduleList);
            }
            List<DspScheduleInfo.DspSchedule> cpmScheduleList = new ArrayList<>();
            // The first pass keeps only schedules whose DSP name is a CPM DSP. Example: a next
            // round [A, B] where only A is CPM leaves [A].
            for (DspScheduleInfo.DspSchedule schedule : nextScheduleList) {
                String dspName = schedule.getConfig().getDspName();
                // 判断是否为cpm渠道
                if (CpmHelper.isCpmDsp(dspName)) {
                    cpmScheduleList.add(schedule);
                }
            }
            if (!CollectionUtils.isEmptyList(cpmScheduleList)) {
                for (DspScheduleInfo.DspSchedule schedule : cpmScheduleList) {
                    if (DEBUG) {
                        LogUtils.i("NextCpmAgent", "[CPMTest] loadNext() for position = " + position + ", " +
                                "specialDspSchedule = " + schedule);
                    }
                    // Each executable is bound to just its own DSP name with an EmptyCpmCallback;
                    // the ProgressCallback is handed over separately in executable.loadNext.
                    IExecutable executable = schedule.initExecutable(new EmptyCpmCallback(),
                            Arrays.asList(schedule.getConfig().getDspName()));
                    // Schedules without an executable, or whose cache is already available, are
                    // skipped.
                    if (executable == null || executable.isCacheAvailable()) {
                        continue;
                    }
                    // The position used is the argument to loadNext, not the one stored in
                    // configInfo.
                    executable.loadNext(position, schedule.getConfig().getDspName(), callback);
                }
            }
        }
    }

    /**
     * CPM Agent的构造器
     */
    static class NextCpmAgentBuilder {

        private ConfigInfo.Builder builder;

        public NextCpmAgentBuilder() {
            builder = new ConfigInfo.Builder();
        }

        public NextCpmAgentBuilder setPosition(int position) {
            builder.setPosition(position);
            return this;
        }

        public NextCpmAgentBuilder setPriorityList(List<ConfigArgs> priorityList) {
            builder.setPriorityList(priorityList);
            return this;
        }

        /**
         * 设置策略表最大执行次数
         */
        public NextCpmAgentBuilder setMaxScheduleCount(int maxScheduleCount) {
            builder.setMaxScheduleCount(maxScheduleCount);
            return this;
        }

        /**
         * No listener or renderer is set; the agent holds only the config and the schedule table
         * built from it.
         */
        public NextCpmAgent build() {
            NextCpmAgent agent = new NextCpmAgent();
            agent.configInfo = builder.build();
            agent.scheduleInfo = DspScheduleInfo.getInstance(agent.configInfo);
            return agent;
        }
    }
}
