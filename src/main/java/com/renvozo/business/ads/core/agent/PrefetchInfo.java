/*
 * Holds what was prefetched for a sale type: either a DSP name with a timeout, or a direct ad and
 * idea id pair, plus its creation time. The date and the originating AdLoadParams are set by no
 * constructor and stay null until setDate and setAdLoadParams are called. The object goes to JSON
 * with toString and comes back with toPrefetchInfo, both through JsonResolver.
 */
package com.renvozo.business.ads.core.agent;

import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import android.text.TextUtils;

import com.renvozo.business.ads.core.utils.LogUtils;

import java.io.Serializable;

/**
 * 预加载信息实体类
 */
public class PrefetchInfo implements Serializable {
    private static final long serialVersionUID = 6453049135409927513L;

    private final static String TAG = "PrefetchInfo";

    private final static Boolean DEBUG = LogUtils.DEBUG;

    // 广告ID
    private String mAdId;

    private String mAdIdeaId;

    // 存储日期
    private String mDate;

    // 最后一次记录时间
    private long mLastTime;

    // 销售方式
    private int mSaleType;

    // 时效
    private double mTimeout;

    private AdLoadParams mAdLoadParams;

    private String mDspName;

    /**
     * 保存dsp名称的创建信息
     *
     * @param saleType 销售方式
     * @param dspName  dsp名称
     * @param timeout  时效
     */
    public PrefetchInfo(int saleType, String dspName, double timeout) {
        this(saleType, null, null, dspName, timeout);
    }

    /**
     * 直接保存ad id和idea id的创建信息
     *
     * @param saleType 销售方式
     * @param adId     广告ID
     * @param ideaId   创意ID
     */
    public PrefetchInfo(int saleType, String adId, String ideaId) {
        // The ad and idea form passes no DSP name and a timeout of 0.
        this(saleType, adId, ideaId, null, 0);
    }

    /**
     * 全部创建
     */
    public PrefetchInfo(int saleType, String adId, String ideaId, String dspName, double timeout) {
        mSaleType = saleType;
        mAdId = adId;
        mAdIdeaId = ideaId;
        mDspName = dspName;
        // Stamped with System.currentTimeMillis, so mLastTime is the epoch milliseconds at which
        // this instance was built. No setter changes it afterwards.
        mLastTime = System.currentTimeMillis();
        mTimeout = timeout;
    }

    static PrefetchInfo toPrefetchInfo(String value) {
        // Package-private. Null or empty input logs in debug builds and returns null; otherwise
        // the raw JSON is logged before parsing.
        if (TextUtils.isEmpty(value)) {
            if (DEBUG) {
                LogUtils.d(TAG, "toPrefetchInfo TextUtils.isEmpty(value)");
            }
            return null;
        }
        if (DEBUG) {
            LogUtils.d(TAG, "toPrefetchInfo value " + value);
        }
        return JsonResolver.fromJson2(value, PrefetchInfo.class);
    }

    public String getAdId() {
        return mAdId;
    }

    public String getAdIdeaId() {
        return mAdIdeaId;
    }

    public AdLoadParams getAdLoadParams() {
        return mAdLoadParams;
    }

    public String getDate() {
        return mDate;
    }

    public String getDspName() {
        return mDspName;
    }

    public long getLastTime() {
        return mLastTime;
    }

    public int getSaleType() {
        return mSaleType;
    }

    public double getTimeout() {
        return mTimeout;
    }

    public void setAdLoadParams(AdLoadParams adLoadParams) {
        this.mAdLoadParams = adLoadParams;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    /**
     * The only setter for a value the constructors also fill, so the timeout can be changed after
     * creation.
     */
    public void setTimeout(double timeout) {
        this.mTimeout = timeout;
    }

    @Override
    public String toString() {
        return JsonResolver.toJson2(this);
    }

}
