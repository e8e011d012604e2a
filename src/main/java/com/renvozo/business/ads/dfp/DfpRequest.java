/*
 * Holds the settings for one DFP native ad slot: a position, a circle-view flag, a UI type and
 * four unit ids (plain, TW, MO, HK), plus the page and DSP fields kept by AbsRequest. Requests are
 * assembled through the nested Builder, whose build attaches a default AdRequest, and copy
 * rebuilds a request through a new Builder from the current values. getUnitIdForUiType picks one
 * of the four unit ids by the DSP exact name set with setDspUnitType. DfpDownloader reads that id,
 * the position and the AdRequest to load an ad.
 */
package com.renvozo.business.ads.dfp;

import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.utils.LogUtils;

public class DfpRequest extends AbsRequest {

    /**
     * Copied from LogUtils once when the class is initialised, so log output in copy and destroy
     * follows that value even if the LogUtils flag changes later.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Set only by Builder.build, so a DfpRequest created directly with its constructor keeps this
     * null until it passes through a Builder.
     */
    private AdRequest mAdRequest;
    private String mDfpUnitId;
    private String mDfpUIType;  // 广告位类型，用于区分大图等类型的广告位
    private String mDfpTWUnitId; // 台湾广告id
    private String mDfpMOUnitId; // 澳门广告id
    private String mDfpHKUnitId; // 香港广告id
    /**
     * Returned by getAdType, so the ad type seen by callers is this slot position rather than a
     * separate type value.
     */
    private int position;  //广告位唯一值
    private boolean mIsCircleView;

    public AdRequest getAdRequest() {
        return mAdRequest;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDfpUnitId(String dfpUnitId) {
        mDfpUnitId = dfpUnitId;
    }

    public void setCircleView(boolean mIsCircleView) {
        this.mIsCircleView = mIsCircleView;
    }

    public String getDfpUnitId() {
        return mDfpUnitId;
    }

    public void setDfpUiType(String uiType) {
        this.mDfpUIType = uiType;
    }

    public String getDfpUiType() {
        return mDfpUIType;
    }

    public String getDfpTwUnitId() {
        return mDfpTWUnitId;
    }

    /**
     * 返回广告平台名称（必须实现）
     *
     * @return
     */
    @Override
    public String getDspName() {
        return "dfp";
    }

    /**
     * 返回该广告位的position
     *
     * @return
     */
    @Override
    public int getAdType() {
        // The slot position doubles as the ad type, for example a request built with
        // setPosition(3) reports 3 here.
        return position;
    }

    /**
     * 返回该广告api接口的反射类名（方便反射）
     *
     * @return
     */
    @Override
    public String getClassPathName() {
        // Holds the DFP class path written by the Builder constructor, so every request made
        // through the Builder carries it.
        return mClassPathName;
    }

    /**
     * 根据当前信息进行复制
     *
     * @return
     */
    @Override
    public AbsRequest copy() {
        // Copies through a new Builder so the copy gets its own AdRequest and class path; it
        // carries over position, circle flag, the four unit ids, UI type and page id.
        Builder builder = new Builder();
        builder.setPosition(position);
        builder.setCircleView(isCircleView());

        // Empty or null strings are skipped, so the copy keeps null for them; for example an empty
        // TW id in the source stays null in the copy rather than becoming an empty string.
        if (!TextUtils.isEmpty(getDfpUnitId())) {
            builder.setDfpUnitId(getDfpUnitId());
        }
        if (!TextUtils.isEmpty(getDfpUiType())) {
            builder.setDfpUiTypeName(getDfpUiType());
        }

        if (!TextUtils.isEmpty(getDfpTwUnitId())) {
            builder.setDfpTwUnitId(getDfpTwUnitId());
        }

        if (!TextUtils.isEmpty(getDfpMoUnitId())) {
            builder.setDfpMoUnitId(getDfpMoUnitId());
        }

        if (!TextUtils.isEmpty(getDfpHkUnitId())) {
            builder.setDfpHkUnitId(getDfpHkUnitId());
        }
        if (!TextUtils.isEmpty(getPageId())) {
            builder.setPageId(getPageId());
        }
        if (DEBUG) {
            LogUtils.i("DfpRequest", "dfp buildRequest: "
                    + "\nposition : " + position
                    + "\npageId : " + getPageId()
                    + "\ndfpUnitId : " + getDfpUnitId()
                    + "\ndfpUiType : " + getDfpUiType()
                    + "\ndfpTWUnitId : " + getDfpTwUnitId()
                    + "\ndfpMOUnitId : " + getDfpMoUnitId()
                    + "\ndfpHKUnitId : " + getDfpHkUnitId()
                    + "\nisCircleView : " + isCircleView());
        }
        return builder.build();
    }

    public String getDfpMoUnitId() {
        return mDfpMOUnitId;
    }

    public void setDfpTwUnitId(String dfpTWUnitId) {
        mDfpTWUnitId = dfpTWUnitId;
    }

    public void setDfpMoUnitId(String dfpMOUnitId) {
        mDfpMOUnitId = dfpMOUnitId;
    }

    public void setDfpHkUnitId(String dfpHKUnitId) {
        mDfpHKUnitId = dfpHKUnitId;
    }

    public String getDfpHkUnitId() {
        return mDfpHKUnitId;
    }

    public boolean isCircleView() {
        return mIsCircleView;
    }

    /**
     * 根据getDspExactName返回对应的广告位单元id
     *
     * @return
     */
    public String getUnitIdForUiType() {
        // Starts as the empty string, so an exact name that is null or matches none of the four
        // branches returns an empty string rather than null; a match returns whatever the chosen
        // field holds, which may still be null.
        String unitid = "";
        String unitType = getDspExactName();
        // Matching ignores case, so an exact name of "DFP_TW" selects the TW unit id just like
        // "dfp_tw".
        if ("dfp_tw".equalsIgnoreCase(unitType)) {
            unitid = getDfpTwUnitId();
        } else if ("dfp_mo".equalsIgnoreCase(unitType)) {
            unitid = getDfpMoUnitId();
        } else if ("dfp".equalsIgnoreCase(unitType)) {
            unitid = getDfpUnitId();
        } else if ("dfp_hk".equalsIgnoreCase(unitType)) {
            unitid = getDfpHkUnitId();
        }
        return unitid;
    }

    @Override
    public String toString() {
        return "DfpRequest{" +
                "mAdRequest=" + mAdRequest +
                ", mDfpUnitId='" + mDfpUnitId + '\'' +
                ", mDfpUIType='" + mDfpUIType + '\'' +
                ", mDfpTWUnitId='" + mDfpTWUnitId + '\'' +
                ", mDfpMOUnitId='" + mDfpMOUnitId + '\'' +
                ", mDfpHKUnitId='" + mDfpHKUnitId + '\'' +
                ", position=" + position +
                ", mIsCircleView=" + mIsCircleView +
                '}';
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Only clears the data request held by AbsRequest; the AdRequest, position and unit ids
        // stay set on this object.
        if (DEBUG) {
            LogUtils.d("DfpRequest", "destroy");
        }
        // TODO: DFP暂无资源释放
        setDataRequest(null);
    }

    /**
     * Every setter writes straight into the single DfpRequest created with the Builder, and build
     * returns that same instance after attaching an AdRequest, so calling build twice yields the
     * same object with its AdRequest replaced.
     */
    public static final class Builder {
        AdRequest.Builder adRequestBuilder;
        DfpRequest request = new DfpRequest();

        public Builder() {
            // This path is what getClassPathName returns, so every request from this Builder names
            // the same DFP class.
            request.setClassPathName("com.renvozo.business.ads.dfp.DFP");
        }

        // 设置广告位ID
        public Builder setPosition(int position) {
            request.setPosition(position);
            return this;
        }

        // 设置当前广告位对应的dsp标识
        public Builder setDspIdentifier(String dspIdentifier) {
            // The DSP identifier is stored as the sale type of the request.
            request.setSaleType(dspIdentifier);
            return this;
        }

        /**
         * 是否为圆形View
         *
         * @param circleView
         * @return
         */
        public Builder setCircleView(boolean circleView) {
            request.setCircleView(circleView);
            return this;
        }

        public DfpRequest build() {
            // The AdRequest carries no targeting or extras; DfpDownloader passes it unchanged to
            // AdLoader.loadAd.
            adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            request.mAdRequest = adRequest;
            return request;
        }

        public Builder setCoreUnitId(String pageType) {
            // The argument is stored as the page type, not as a unit id.
            request.setPageType(pageType);
            return this;
        }

        public Builder setDfpUnitId(String dfpUnitId) {
            request.setDfpUnitId(dfpUnitId);
            return this;
        }

        public Builder setDfpTwUnitId(String dfpTwUnitId) {
            request.setDfpTwUnitId(dfpTwUnitId);
            return this;
        }

        public Builder setDfpMoUnitId(String dfpMoUnitId) {
            request.setDfpMoUnitId(dfpMoUnitId);
            return this;
        }

        public Builder setDfpHkUnitId(String dfpHkUnitId) {
            request.setDfpHkUnitId(dfpHkUnitId);
            return this;
        }

        public Builder setPageId(String pageId) {
            request.setPageId(pageId);
            return this;
        }

        /**
         * 设置广告位UIType
         *
         * @param uiType ui类型
         * @return
         */
        public Builder setDfpUiTypeName(String uiType) {
            request.setDfpUiType(uiType);
            return this;
        }

        /**
         * 设置请求DSP实际投放公司的名称（供dfp广告平台使用），这里的dsp已经区分走了dfpTW，dspMO,dspHK等等
         */
        public Builder setDspUnitType(String unitType) {
            // getUnitIdForUiType compares this exact name against dfp, dfp_tw, dfp_mo and dfp_hk;
            // without a matching name the request resolves to an empty unit id and
            // DfpDownloader.load ends with error 4.
            request.setDspExactName(unitType);
            return this;
        }
    }
}
