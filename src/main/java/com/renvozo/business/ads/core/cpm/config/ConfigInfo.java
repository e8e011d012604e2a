/*
 * Describes one position's scheduling setup: a priority-ordered list of Config entries, the
 * maximum number of entries to start per round, the position, and preload flags. Only the nested
 * Builder can create an instance; it fills one ConfigInfo through private setters, and build
 * returns that same object. Each Config keeps a back-reference to its ConfigInfo and derives its
 * preload expiry from the DSP name via CpmHelper. DspScheduleInfo reads getConfigList and
 * getMaxScheduleCount to plan its rounds.
 */
package com.renvozo.business.ads.core.cpm.config;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.cpm.helper.CpmHelper;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 配置信息
 */
public final class ConfigInfo {

    private static final String TAG = "ConfigInfo";
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Read by DspScheduleInfo.getNextScheduleList as the batch size per round; it stays 0 unless
     * the builder sets it, and with 0 the first round starts no entries.
     */
    private int mMaxScheduleCount = 0;
    private int mPosition;
    /**
     * Replaced wholesale by setPriorityList; a built instance that never called it keeps this
     * empty list.
     */
    private List<Config> mConfigList = new ArrayList<>();
    private boolean mIsPreload = false;
    /**
     * Empty until setUsePreload, which can only set it to the literal "preload"; nothing resets it
     * afterwards.
     */
    private String mUsePreload = "";

    private ConfigInfo() {
    }


    private void setConfigList(final List<Config> configList) {
        this.mConfigList = configList;
    }

    private void setMaxScheduleCount(final int maxScheduleCount) {
        this.mMaxScheduleCount = maxScheduleCount;
    }

    private void setPosition(final int position) {
        this.mPosition = position;
    }

    public List<Config> getConfigList() {
        return mConfigList;
    }

    public int getMaxScheduleCount() {
        return mMaxScheduleCount;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getUsePreload() {
        return mUsePreload;
    }

    public boolean isPreload() {
        return mIsPreload;
    }

    public void setIsPreload(boolean isPreload) {
        this.mIsPreload = isPreload;
    }

    public void setUsePreload() {
        this.mUsePreload = "preload";
    }

    @Override
    public String toString() {
        return "ConfigInfo{" +
                "mConfigList=" + mConfigList +
                ", mMaxScheduleCount=" + mMaxScheduleCount +
                ", mPosition=" + mPosition +
                '}';
    }


    public static class Builder {
        private ConfigInfo mConfigInfo;

        /**
         * Creates the single ConfigInfo that every setter below mutates.
         */
        public Builder() {
            mConfigInfo = new ConfigInfo();
        }

        /**
         * Returns the same instance held by the builder, not a copy, so builder calls made after
         * build still change the returned object.
         */
        public ConfigInfo build() {
            return mConfigInfo;
        }

        public Builder setIsPreload(boolean isPreload) {
            mConfigInfo.setIsPreload(isPreload);
            return this;
        }

        public Builder setMaxScheduleCount(final int maxScheduleCount) {
            mConfigInfo.setMaxScheduleCount(maxScheduleCount);
            if (DEBUG) {
                LogUtils.d(TAG, "[CPMTest] maxScheduleCount = " + maxScheduleCount);
            }
            return this;
        }

        public Builder setPosition(final int position) {
            mConfigInfo.setPosition(position);
            if (DEBUG) {
                LogUtils.d(TAG, "[CPMTest] mPosition = " + position);
            }
            return this;
        }

        /**
         * The index in the argument list becomes the priority: the first entry gets priority 0,
         * the second 1, and so on. A null list throws on size().
         */
        public Builder setPriorityList(final List<ConfigArgs> configArgsList) {
            final int size = configArgsList.size();
            final List<Config> configs = new ArrayList<>(size);
            for (int priority = 0; priority < size; priority++) {
                ConfigArgs configArgs = configArgsList.get(priority);
                // Each Config points back to this ConfigInfo, so the built object and its entries
                // reference each other.
                final Config config = new Config(configArgs.getDspName(), priority, mConfigInfo);
                config.setTimeout(configArgs.getTimeout());
                config.setDspPath(configArgs.getDspPath());
                config.setAbsRequest(configArgs.getAbsRequest());
                // Inserting at index priority is an append, because the list size equals priority
                // at each step.
                configs.add(priority, config);
            }
            mConfigInfo.setConfigList(configs);
            if (DEBUG) {
                LogUtils.d(TAG, "[CPMTest] configs = " + configs);
            }
            return this;
        }

        public Builder setUsePreload() {
            mConfigInfo.setUsePreload();
            return this;
        }
    }

    /**
     * Description: 配置每条调度信息
     */
    public static class Config {
        private String mDspName;
        private String mDspPath;
        private double mTimeout;
        private int mPriority;
        /**
         * Defaults to 1 until setDataType is called.
         */
        private int mDataType = 1;
        private AbsRequest mAbsRequest;
        private ConfigInfo mConfigInfo;
        /**
         * mConfigDsp starts as the constructor's DSP name and has no setter, so it keeps that name
         * after setDspName replaces mDspName. Volatile makes writes to these two fields visible
         * across threads.
         */
        private volatile String mConfigDsp;
        private volatile String mDspType;

        public Config(String dspName, final int priority, ConfigInfo configInfo) {
            this.mDspName = dspName;
            this.mConfigDsp = dspName;
            this.mPriority = priority;
            this.mConfigInfo = configInfo;
        }

        public AbsRequest getAbsRequest() {
            return mAbsRequest;
        }

        public String getConfigDsp() {
            return mConfigDsp;
        }

        public ConfigInfo getConfigInfo() {
            return mConfigInfo;
        }

        public int getDataType() {
            return mDataType;
        }

        public String getDspName() {
            return mDspName;
        }

        public String getDspPath() {
            return mDspPath;
        }

        public String getDspType() {
            return mDspType;
        }

        /**
         * Returns an expiry in seconds: 1800 for S2S names, 3600 for CPM names, 1800 for the
         * preload names admob, gdt and baidu, and 0 for any other preload name or for a name
         * matching none. The checks run in this order, so a name CpmHelper counts as both S2S and
         * CPM gets the S2S value.
         */
        public int getExpireTime() {
            int expireTime = 0;
            if (CpmHelper.isS2sAds(mDspName)) {
                // s2s的客户端预加载广告有效时间为30分钟
                expireTime = 30 * 60;
                return expireTime;
            }

            if (CpmHelper.isCpmDsp(mDspName)) {
                // 竞价预加载广告有效时间为1小时
                expireTime = 60 * 60;
                return expireTime;
            }

            if (CpmHelper.isPreloadDsp(mDspName)) {
                switch (mDspName) {
                    case "admob":
                    case "gdt":
                    case "baidu":
                        // 客户端预加载广告有效时间为半小时
                        expireTime = 30 * 60;
                        break;
                    default:
                        break;
                }
                return expireTime;
            }
            return expireTime;
        }

        public int getPriority() {
            return mPriority;
        }

        public double getTimeout() {
            return mTimeout;
        }

        public void setAbsRequest(AbsRequest absRequest) {
            this.mAbsRequest = absRequest;
        }

        public void setDataType(int dataType) {
            this.mDataType = dataType;
        }

        /**
         * Changes only mDspName, which drives getExpireTime and the executable choice in
         * DspScheduleInfo; getConfigDsp still returns the name given at construction.
         */
        public Config setDspName(String dspName) {
            this.mDspName = dspName;
            return this;
        }

        public void setDspPath(String dspPath) {
            this.mDspPath = dspPath;
        }

        public void setDspType(String dspType) {
            mDspType = dspType;
        }

        public void setTimeout(double timeout) {
            this.mTimeout = timeout;
        }

        @Override
        public String toString() {
            // Calls getExpireTime, so logging a Config consults CpmHelper; mConfigDsp is printed
            // under the label mRealDsp.
            return "Config{" +
                    "mDspName='" + mDspName + '\'' +
                    ", mDspPath='" + mDspPath + '\'' +
                    ", mTimeout=" + mTimeout +
                    ", mPriority=" + mPriority +
                    ", mDataType=" + mDataType +
                    ", expireTime=" + getExpireTime() +
                    ", mRealDsp=" + mConfigDsp +
                    ", mDspType=" + mDspType +
                    '}';
        }
    }

}
