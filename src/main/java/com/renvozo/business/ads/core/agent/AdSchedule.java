/*
 * Records, for one ad position and sale type, either a chosen ad id or a priority list of strings,
 * stamped with the day it was built. The stamp lets isExpired drop a schedule once TimeUtils
 * reports a different day. toString and toAdSchedule turn the object into JSON and back through
 * JsonResolver.
 */
package com.renvozo.business.ads.core.agent;

import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import android.text.TextUtils;

import com.renvozo.business.ads.core.utils.TimeUtils;

import java.io.Serializable;
import java.util.List;

/***
 * 广告调度实体
 */
public class AdSchedule implements Serializable {
    private static final long serialVersionUID = -8208577811394255474L;

    private String mDate = null;

    /**
     * 广告位id
     */
    private int mPositionId;

    /**
     * 销售类型
     */
    private int mSaleType = -1;

    /**
     * 广告id
     */
    private String mAdId = null;

    /**
     * 优先级列表
     */
    private List<String> mPriority = null;

    public AdSchedule(int pid, int saleType, String adId) {
        this(pid, saleType, adId, null);
    }

    public AdSchedule(int pid, int saleType, List<String> priority) {
        this(pid, saleType, null, priority);
    }

    /**
     * Only this constructor writes the date, so a schedule is tied to the day it was made. Each
     * public constructor leaves either the ad id or the priority list null.
     */
    private AdSchedule(int pId, int saleType, String adId, List<String> priority) {
        mPositionId = pId;
        mDate = TimeUtils.todayDate();
        mSaleType = saleType;
        this.mAdId = adId;
        this.mPriority = priority;
    }

    public String getAdId() {
        return mAdId;
    }

    public String getDate() {
        return mDate;
    }

    public int getPositionId() {
        return mPositionId;
    }

    public List<String> getPriority() {
        return mPriority;
    }

    public int getSaleType() {
        return mSaleType;
    }

    public boolean isExpired() {
        String today = TimeUtils.todayDate();
        // Compares the date strings exactly, so a schedule counts as current only while todayDate
        // returns the same text. A missing date, as after setDate(null), also counts as expired.
        return mDate == null || !mDate.equals(today);
    }

    public void setAdId(String adId) {
        this.mAdId = adId;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public void setPositionId(int positionId) {
        this.mPositionId = positionId;
    }

    public void setPriority(List<String> priority) {
        this.mPriority = priority;
    }

    public void setSaleType(int saleType) {
        this.mSaleType = saleType;
    }

    @Override
    public String toString() {
        return JsonResolver.toJson2(this);
    }

    static AdSchedule toAdSchedule(String value) {
        // Package-private; null or empty input returns null instead of reaching the parser.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonResolver.fromJson2(value, AdSchedule.class);
    }
}
