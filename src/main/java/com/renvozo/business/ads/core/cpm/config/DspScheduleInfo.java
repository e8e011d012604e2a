/*
 * Turns a ConfigInfo into one DspSchedule per Config and hands them out in rounds.
 * getNextScheduleList returns the next slice of at most getMaxScheduleCount entries in priority
 * order and records the last index used. isCurrentScheduleFailed checks whether every entry of the
 * current round ended failed or timed out, and isScheduleOver reports when the last entry has been
 * handed out. Each DspSchedule tracks a numeric state and lazily creates its IExecutable and
 * IRenderable pair through initExecutable; S2S entries can share one executable with the schedules
 * in their other-DSP list. cancelAndClear stops and drops every executable except the one kept.
 */
package com.renvozo.business.ads.core.cpm.config;

import android.support.annotation.Nullable;

import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.callback.IExecutable;
import com.renvozo.business.ads.core.cpm.callback.IRenderable;
import com.renvozo.business.ads.core.cpm.custom.Custom;
import com.renvozo.business.ads.core.cpm.helper.CpmHelper;
import com.renvozo.business.ads.core.cpm.s2s.S2SCpmDsp;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: DSP调度信息
 */

public final class DspScheduleInfo {

    private static final String TAG = "DspScheduleInfo";
    private static final boolean DEBUG = LogUtils.isEnabled;
    private List<DspSchedule> mScheduleList = new ArrayList<>(); // 保存所有的配置
    /**
     * Cleared and refilled on each getNextScheduleList call, and this same list object is
     * returned, so callers holding it see its contents change.
     */
    private List<DspSchedule> mCurrentScheduleList = new ArrayList<>(); // 保存当前调度到的项

    /**
     * -1 means no round has started; after each round it holds the index of the last schedule
     * handed out.
     */
    private int lastScheduleIndex = -1; // 上次调度下标

    private ConfigInfo mConfigInfo; // 外部数据

    /**
     * Wraps each Config in order, so schedule index i matches Config i of getConfigList.
     */
    private DspScheduleInfo(ConfigInfo configInfo) {
        this.mConfigInfo = configInfo;
        List<ConfigInfo.Config> configList = configInfo.getConfigList();
        int configListSize = configList.size();
        for (int i = 0; i < configListSize; i++) {
            final DspSchedule dspSchedule = new DspSchedule(configList.get(i));
            mScheduleList.add(i, dspSchedule);
        }
        if (DEBUG) {
            LogUtils.d(TAG, "[CPMTest] mScheduleList = " + mScheduleList);
        }
    }

    /**
     * Returns a fresh DspScheduleInfo on each call, so round progress is kept per instance.
     */
    public static DspScheduleInfo getInstance(ConfigInfo configInfo) {
        return new DspScheduleInfo(configInfo);
    }

    /**
     * Cancels and clears every schedule that has an executable, except the one passed in (compared
     * by reference); passing null stops all of them. Both the executable's clear and the
     * schedule's clear run, so the schedule's executable and renderable become null.
     */
    public void cancelAndClear(@Nullable DspSchedule dspSchedule) {
        if (DEBUG) {
            LogUtils.d(TAG, "[CPMTest] cancelAndClear except DspSchedule = " + dspSchedule);
        }
        final List<DspSchedule> scheduleList = getScheduleList();
        for (DspSchedule schedule : scheduleList) {
            if (schedule != dspSchedule && schedule.isExecutableExist()) {
                final IExecutable executable = schedule.getExecutable();
                executable.cancel();
                executable.clear();
                schedule.clear();
            }
        }
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public List<DspSchedule> getCurrentScheduleList() {
        return mCurrentScheduleList;
    }

    /**
     * Worked example with 5 schedules and a max of 2: the first call gives indices 0-1 (last 1),
     * the second gives 2-3 (last 3), the third gives 4 (last 4, clamped), and any later call gives
     * an empty list. If the max exceeds the count, the first call returns all; a max of 0 leaves
     * the first round empty and the index at -1.
     */
    public List<DspSchedule> getNextScheduleList() {
        int maxScheduleCount = mConfigInfo.getMaxScheduleCount();

        mCurrentScheduleList.clear();
        if (lastScheduleIndex == -1) {
            if (DEBUG) {
                LogUtils.d(TAG, "[CPMTest] lastScheduleIndex = " + lastScheduleIndex);
            }
            // The comparison is strictly greater: a max equal to the size goes through the else
            // branch and still takes every schedule.
            if (maxScheduleCount > mScheduleList.size()) {
                mCurrentScheduleList.addAll(mScheduleList);
                lastScheduleIndex = mScheduleList.size() - 1; //最后一个配置的索引
                if (DEBUG) {
                    LogUtils.d(TAG, "[CPMTest] First start, all schedules start!");
                }
            } else {
                mCurrentScheduleList.addAll(mScheduleList.subList(0, maxScheduleCount));
                lastScheduleIndex = maxScheduleCount - 1;
                if (DEBUG) {
                    LogUtils.d(TAG, "[CPMTest] First start, maxSchedule count schedules start!");
                }
            }
        } else {
            int start = lastScheduleIndex;
            int end = lastScheduleIndex + maxScheduleCount;
            // Clamps to the final index once the window reaches or passes it; an end equal to
            // size-1 gives the same result either way.
            if (end >= mScheduleList.size() - 1) {
                lastScheduleIndex = mScheduleList.size() - 1;
                if (DEBUG) {
                    LogUtils.d(TAG, "[CPMTest] Next start, all remained count schedules start!");
                }
            } else {
                lastScheduleIndex = end;
                if (DEBUG) {
                    LogUtils.d(TAG, "[CPMTest] Next start, maxSchedule count schedules start!");
                }
            }
            // start + 1 skips the schedule already handed out in the previous round; the upper
            // bound is exclusive, hence lastScheduleIndex + 1.
            mCurrentScheduleList.addAll(mScheduleList.subList(start + 1, lastScheduleIndex + 1));
        }
        if (DEBUG) {
            LogUtils.d(TAG, "[CPMTest] mCurrentSchedule = " + mCurrentScheduleList);
        }
        return mCurrentScheduleList;
    }

    public List<DspSchedule> getScheduleList() {
        return mScheduleList;
    }

    /**
     * 判断当前调度是否失败
     */
    public boolean isCurrentScheduleFailed() {
        // An empty current round counts as failed, because the loop never clears the flag; any
        // schedule in a state other than 3 or 4 makes the round not failed.
        boolean isVideoFailed = true;
        for (DspSchedule dspSchedule : mCurrentScheduleList) {
            if (!dspSchedule.isTimeout() && !dspSchedule.isFailed()) {
                isVideoFailed = false;
                break;
            }
        }
        if (DEBUG) {
            LogUtils.d(TAG, "[CPMTest] isCurrentScheduleFailed = " + isVideoFailed);
        }
        return isVideoFailed;
    }

    /**
     * 判断调度是否结束
     */
    public boolean isScheduleOver() {
        if (DEBUG) {
            LogUtils.d(TAG, "[CPMTest] isScheduleOver = " + (lastScheduleIndex >= mScheduleList.size() - 1));
        }
        // Compares against size-1, so an empty schedule list is over even before the first round
        // (-1 >= -1).
        if (lastScheduleIndex >= mScheduleList.size() - 1) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "DspScheduleInfo{" +
                "mScheduleList=" + mScheduleList +
                ", mCurrentScheduleList=" + mCurrentScheduleList +
                ", lastScheduleIndex=" + lastScheduleIndex +
                ", mConfigInfo=" + mConfigInfo +
                '}';
    }

    /**
     * 调度详情
     */
    public static class DspSchedule {
        private ConfigInfo.Config mConfig;
        /**
         * Other schedules that share this one's executable; for S2S, initExecutable pushes its
         * executable into each of them.
         */
        private List<DspSchedule> mOtherDsp;
        // 下面的字段在调度共享时要考虑切换到同一对象
        private int mState = 0;
        /**
         * Created lazily by initExecutable and reset to null by clear.
         */
        private IExecutable mExecutable;
        private IRenderable mRenderable;

        public DspSchedule(ConfigInfo.Config configInfo) {
            this.mOtherDsp = new ArrayList<>();
            this.mConfig = configInfo;
        }

        /**
         * Drops only this schedule's references; the executable itself is not cancelled here.
         */
        public void clear() {
            mExecutable = null;
            mRenderable = null;
        }

        /**
         * Delegates to Object, so two schedules are equal only when they are the same instance,
         * which matches the reference checks in cancelAndClear.
         */
        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        public ConfigInfo.Config getConfig() {
            return mConfig;
        }

        public IExecutable getExecutable() {
            return mExecutable;
        }

        public List<DspSchedule> getOtherDsp() {
            return mOtherDsp;
        }

        /**
         * Returns null whenever there is no executable, even if a renderable is still stored.
         */
        public IRenderable getRenderable() {
            if (mExecutable == null) {
                if (DEBUG) {
                    LogUtils.d(TAG, "[CPMTest]  getRenderable() with null");
                }
                return null;
            } else {
                if (DEBUG) {
                    LogUtils.d(TAG, "[CPMTest]  getRenderable() success with " + mExecutable);
                }
                return mRenderable;
            }
        }

        public int getState() {
            return mState;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Returns the existing executable if one is set, without using the arguments. Otherwise a
         * null callback returns null and creates nothing, and the DSP name picks the type: custom
         * first, then preload or CPM through CpmHelper.createDsp, then S2S. A name matching none
         * leaves the executable null. The created object is cast to IRenderable, so each chosen
         * type must implement both interfaces.
         */
        public IExecutable initExecutable(ICpmCallback cpmCallback, List<String> dspNames) {
            if (mExecutable == null) {
                if (DEBUG) {
                    LogUtils.d(TAG, "[CPMTest]  initExecutable() for dspNames = " + dspNames);
                }
                if (cpmCallback == null) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "[CPMTest] cpmCallback == null  initExecutable() for dspNames = " + dspNames);
                    }
                    return null;
                }
                if (CpmHelper.isCustomDsp(mConfig.getDspName())) {
                    mExecutable = new Custom(mConfig, cpmCallback);
                    mRenderable = (IRenderable) mExecutable;
                    if (DEBUG) {
                        LogUtils.d(TAG, "[CPMTest] initExecutable() MEIYIN init executable with mConfig = " + mConfig);
                    }
                } else if (CpmHelper.isPreloadDsp(mConfig.getDspName()) || CpmHelper.isCpmDsp(mConfig.getDspName())) {
                    mExecutable = CpmHelper.createDsp(mConfig, cpmCallback, mConfig.getDspPath());
                    mRenderable = (IRenderable) mExecutable;
                    if (DEBUG) {
                        LogUtils.d(TAG, "[CPMTest] initExecutable() SDK init executable with mConfig = " + mConfig);
                    }
                } else if (CpmHelper.isS2sAds(mConfig.getDspName())) {
                    // The last argument counts this schedule plus each shared one, so two other
                    // DSPs give 3; dspNames is used only on this path, apart from logging.
                    mExecutable = new S2SCpmDsp(dspNames, mConfig, cpmCallback, mOtherDsp.size() + 1);
                    mRenderable = (IRenderable) mExecutable;
                    if (DEBUG) {
                        LogUtils.d(TAG, "[CPMTest] initExecutable() S2S init executable with mConfig = " + mConfig);
                    }
                    // 维护没有占有实际广告请求属性的Dsp信息
                    if (!CollectionUtils.isEmptyList(mOtherDsp)) {
                        for (DspSchedule schedule:mOtherDsp) {
                            if(schedule != null) {
                                if(DEBUG) {
                                    LogUtils.d(TAG, "initExecutable schedule = " + schedule);
                                }
                                // Writes the other schedules' fields directly, so they report
                                // isExecutableExist true and return the same renderable without
                                // calling initExecutable themselves.
                                schedule.mExecutable = this.mExecutable;
                                schedule.mRenderable = this.mRenderable;
                            }
                        }
                    }
                }
            }
            return mExecutable;
        }

        // 判断是否有共享的调度进来
        public boolean isBatch() {
            // True when the other-DSP list set by setOtherDsp has entries.
            if (!CollectionUtils.isEmptyList(mOtherDsp)) {
                return true;
            }
            return false;
        }

        public boolean isExecutableExist() {
            if (mExecutable != null) {
                return true;
            }
            return false;
        }

        /**
         * States as checked here: 1 running, 2 success, 3 failed, 4 timeout; 0 is the initial
         * value. Constants.STATE is indexed by the state for logging, so a value outside the
         * array's range throws when DEBUG is on.
         */
        public boolean isFailed() {
            if (DEBUG) {
                LogUtils.d(TAG, "[CPMTest] fail check, real state = " + Constants.STATE[mState] + " for " + this);
            }
            if (mState == 3) {
                return true;
            }
            return false;
        }

        public boolean isRunning() {
            if (DEBUG) {
                LogUtils.d(TAG, "[CPMTest] running check, real state = " + Constants.STATE[mState] + " for " + this);
            }
            if (mState == 1) {
                return true;
            }
            return false;
        }

        public boolean isSuccess() {
            if (DEBUG) {
                LogUtils.d(TAG, "[CPMTest] success check, real state = " + Constants.STATE[mState] + " for " + this);
            }
            if (mState == 2) {
                return true;
            }
            return false;
        }

        public boolean isTimeout() {
            if (DEBUG) {
                LogUtils.d(TAG, "[CPMTest] timeout check, real state = " + Constants.STATE[mState] + " for " + this);
            }
            if (mState == 4) {
                return true;
            }
            return false;
        }

        /**
         * Replaces the shared list by reference; call it before initExecutable so the S2S count
         * and the executable sharing include these schedules.
         */
        public void setOtherDsp(List<DspSchedule> otherList) {
            this.mOtherDsp = otherList;
        }

        /**
         * Stores any int without checking; only 1 to 4 are recognised by the is* checks.
         */
        public void setState(int state) {
            if (DEBUG) {
                LogUtils.d(TAG, "[CPMTest] old state = " + Constants.STATE[this.mState] + " for " + this);
            }
            this.mState = state;
            if (DEBUG) {
                LogUtils.d(TAG, "[CPMTest] new state = " + Constants.STATE[this.mState] + " for " + this);
            }
        }

        @Override
        public String toString() {
            // Also indexes Constants.STATE by mState, so printing needs a valid state even when
            // DEBUG is off.
            return "DspSchedule{" +
                    "mConfig=" + mConfig +
                    ", mState=" + Constants.STATE[mState] +
                    ", mExecutable=" + mExecutable +
                    '}';
        }
    }
}
