/*
 * Carries the parameters of one ad load request for a position as a serializable bean. Most flag
 * and position setters return the instance so calls can be chained, while the sale-type,
 * data-type, id and DSP setters return nothing. Two integer codes are turned into report strings:
 * getAdLoadType maps the data type and getUploadSaleType maps the sale type. toString renders the
 * object as JSON through JsonResolver.
 */
package com.renvozo.business.ads.core.agent;

import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;

import java.io.Serializable;

/**
 * 广告请求参数
 */

public class AdLoadParams implements Serializable {
    private static final long serialVersionUID = 4787992335825351281L;

    // 广告位Id
    private int mPositionId;

    // 指定的广告
    private PreferredAd mPreferredAd;

    // AdsInfoBean 广告位信息
    private AdsInfoBean adsInfoBean;

    // 销售方式
    private int mSaleType = -1;

    // 是否等待，默认等待
    private boolean mIsWaitLoad = true;

    // 流程节点
    private int mLoadStep;

    // 整型值表示数据类型
    private int mDataType;

    // 是否补充广告位数量
    private boolean mIsSupplyQuantity;

    /**
     * Ad and idea ids set directly on the request; they are stored apart from the pair inside
     * mPreferredAd, and neither set of setters updates the other.
     */
    private String mAdIdeaId;

    private String mAdId;

    private String mUUId;

    // 指定广告的实体
    public static class PreferredAd implements Serializable {

        private static final long serialVersionUID = -7167280061522410191L;

        // 广告ID
        private String mAdId;

        // 创意ID
        private String mIdeaId;

        /**
         * Either id may be null. setPreferredAd keeps this same instance, so the setters below
         * still change what the request sees after it has been attached.
         */
        public PreferredAd(String adId, String ideaId) {
            mAdId = adId;
            mIdeaId = ideaId;
        }

        public String getAdId() {
            return mAdId;
        }

        public String getIdeaId() {
            return mIdeaId;
        }

        public void setAdId(String adId) {
            this.mAdId = adId;
        }

        public void setIdeaId(String ideaId) {
            this.mIdeaId = ideaId;
        }
    }

    /**
     * Each substitute flag is set and read on its own; nothing here ties it to mSaleType or to the
     * other flag.
     */
    private boolean mIsUnMtCptSubstitute;

    private boolean mIsMtCptSubstitute;

    // 是否是预加载
    private boolean mIsPrefetch;

    private boolean isHasAdData;

    private String mDspName;

    public String getAdId() {
        return mAdId;
    }

    public String getAdIdeaId() {
        return mAdIdeaId;
    }

    /**
     * Codes 1 and 6 both count as real-time and 2 to 5 name the cache variants, so setDataType(4)
     * yields cache_Buliang. Any other code, including the default 0 when setDataType was never
     * called, gives null.
     */
    public String getAdLoadType() {
        if (1 == mDataType || 6 == mDataType) {
            return "realtime";
        } else if (2 == mDataType) {
            return "cache_Normal";
        } else if (3 == mDataType) {
            return "cache_Tibu";
        } else if (4 == mDataType) {
            return "cache_Buliang";
        } else if (5 == mDataType) {
            return "cache_TibuBuliang";
        }
        return null;
    }

    public AdsInfoBean getAdsInfoBean() {
        return adsInfoBean;
    }

    public int getDataType() {
        return mDataType;
    }

    public String getDspName() {
        return mDspName;
    }

    public int getLoadStep() {
        return mLoadStep;
    }

    public int getPositionId() {
        return mPositionId;
    }

    public PreferredAd getPreferredAd() {
        return mPreferredAd;
    }

    public int getSaleType() {
        return mSaleType;
    }

    public String getUUId() {
        return mUUId;
    }

    /**
     * Starts from an empty string, so an unmatched code returns "" rather than null. The default
     * -1 before setSaleType is such a case. Codes 1 to 4 map to the four labels; for example, 3
     * gives cpm.
     */
    public String getUploadSaleType() {
        String saleType = "";
        if (mSaleType == 1){
            saleType = "mt-cpt";
        } else if (mSaleType == 2) {
            saleType = "mt-cpm";
        } else if (mSaleType == 3) {
            saleType = "cpm";
        } else if (mSaleType == 4) {
            saleType = "mt-dsp";
        }
        return saleType;
    }

    public boolean isHasAdData() {
        return isHasAdData;
    }

    public boolean isMtCptSubstitute() {
        return mIsMtCptSubstitute;
    }

    public boolean isPrefetch() {
        return mIsPrefetch;
    }

    public boolean isSupplyQuantity() {
        return mIsSupplyQuantity;
    }

    public boolean isUnMtCptSubstitute() {
        return mIsUnMtCptSubstitute;
    }

    /**
     * True unless setIsWaitLoad(false) was called, because the field starts out true.
     */
    public boolean isWaitLoad() {
        return mIsWaitLoad;
    }

    public void setAdId(String adId) {
        this.mAdId = adId;
    }

    public void setAdIdeaId(String adIdeaId) {
        this.mAdIdeaId = adIdeaId;
    }

    public void setAdsInfoBean(AdsInfoBean adsInfoBean) {
        this.adsInfoBean = adsInfoBean;
    }

    public void setDataType(int type) {
        this.mDataType = type;
    }

    public void setDspName(String dspName) {
        this.mDspName = dspName;
    }

    /**
     * @param hasAdData 是否有广告数据
     */
    public AdLoadParams setHasAdData(boolean hasAdData) {
        isHasAdData = hasAdData;
        return this;
    }

    public AdLoadParams setIsSupplyQuantity(boolean isSupplyQuantity) {
        this.mIsSupplyQuantity = isSupplyQuantity;
        return this;
    }

    public AdLoadParams setIsWaitLoad(boolean isNeedWait) {
        this.mIsWaitLoad = isNeedWait;
        return this;
    }

    /**
     * 设置流程节点
     */
    public AdLoadParams setLoadStep(int loadStep) {
        this.mLoadStep = loadStep;
        return this;
    }

    public AdLoadParams setMtCptSubstitute(boolean isSubstitute) {
        mIsMtCptSubstitute = isSubstitute;
        return this;
    }

    public AdLoadParams setPositionId(int positionId) {
        this.mPositionId = positionId;
        return this;
    }

    public AdLoadParams setPreferredAd(PreferredAd preferredAd) {
        this.mPreferredAd = preferredAd;
        return this;
    }

    public AdLoadParams setPrefetch(boolean isPrefetch) {
        this.mIsPrefetch = isPrefetch;
        return this;
    }

    public void setSaleType(int type) {
        this.mSaleType = type;
    }

    public void setUUId(String uuid) {
        this.mUUId = uuid;
    }

    public AdLoadParams setUnMtCptSubstitute(boolean isUnSubstitute) {
        mIsUnMtCptSubstitute = isUnSubstitute;
        return this;
    }

    @Override
    public String toString() {
        // Delegates to JsonResolver.toJson2, the same resolver the other beans in this package use
        // for their text form.
        return JsonResolver.toJson2(this);
    }

}
