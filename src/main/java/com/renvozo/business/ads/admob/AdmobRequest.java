/*
 * Holds the AdMob request data: the ad unit id, ui type, position, configured ad type and the SDK
 * AdRequest built from an optional location. AdmobRequestBuilder fills one new instance through
 * setters, and build then creates the AdRequest. An instance made with the public constructor, as
 * in Admob.getStartupRequest, therefore has no AdRequest. copy goes back through the builder with
 * the same empty and -4095 filters that Admob.buildRequest uses.
 */
package com.renvozo.business.ads.admob;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.callback.ResultCallback;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * AdMob 进行广告请求和渲染中的参数封装类
 *
 */
public final class AdmobRequest extends AbsRequest {
    /**
     * Gates the log calls in copy and destroy.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * AdMob 请求中的位置信息
     */
    private Location location;

    /**
     * AdMob 广告单元 ID
     */
    private String adUnitId;

    /**
     * AdMob AdRequest
     */
    private AdRequest adRequest;

    /**
     * admob的广告类型 int
     */
    private int adType = 0;

    /**
     * admob配置中的uiType
     */
    private String uiType;

    /**
     * AdMob 请求中的 position
     */
    private int position;

    /**
     * AdRequest 构造类
     */
    public static final class AdmobRequestBuilder {
        /**
         * Each builder owns one request, so calling build twice returns the same instance with a
         * newly built AdRequest.
         */
        final AdmobRequest request = new AdmobRequest();
        AdRequest.Builder builder;

        public AdmobRequestBuilder() {
            // Every request made through the builder names Admob as its class path.
            request.setClassPathName("com.renvozo.business.ads.admob.Admob");
        }

        public AdmobRequestBuilder setPosition(int position) {
            request.setPosition(position);
            return this;
        }

        public AdmobRequestBuilder setAdUnitId(String unitId) {
            request.setAdUnitId(unitId);
            return this;
        }

        public AdmobRequest build() {
            // The location is attached to the SDK request only when one is set.
            if (request.getLocation() != null) {
                builder = new AdRequest.Builder()
                        .setLocation(request.getLocation());
            } else {
                builder = new AdRequest.Builder();
            }
            request.adRequest = builder.build();

            return request;
        }

        /**
         * The ad type, page id and ui type setters are package-private, so only code in this
         * package can set them through the builder.
         */
        AdmobRequestBuilder setAdType(int admobAdType) {
            request.adType = admobAdType;
            return this;
        }

        AdmobRequestBuilder setPageId(String pageId) {
            request.setPageId(pageId);
            return this;
        }

        AdmobRequestBuilder setUiType(String uiType) {
            request.setUiType(uiType);
            return this;
        }
    }

    /**
     * 获取位置
     *
     * @return 位置信息
     */
    private Location getLocation() {
        return location;
    }

    /**
     * 获取 AdMob 的 AdRequest
     *
     * @return AdMob AdRequest
     */
    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    int getAdType2() {
        return adType;
    }

    @Override
    public String getDspName() {
        return "admob";
    }

    @Override
    public int getAdType() {
        // Returns the position, not adType; the configured AdMob ad type is read through
        // getAdType2.
        return position;
    }

    public String getUiType() {
        return uiType;
    }

    public AdmobRequest() {

    }

    @Override
    public String getClassPathName() {
        return mClassPathName;
    }

    @Override
    public AbsRequest copy() {
        AdmobRequest.AdmobRequestBuilder admobRequestBuilder = new AdmobRequest.AdmobRequestBuilder();
        admobRequestBuilder.setPosition(position);
        if (!TextUtils.isEmpty(getAdUnitId())) {
            admobRequestBuilder.setAdUnitId(getAdUnitId());
        }
        if (!TextUtils.isEmpty(getUiType())) {
            admobRequestBuilder.setUiType(getUiType());
        }
        if (!TextUtils.isEmpty(getPageId())) {
            admobRequestBuilder.setPageId(getPageId());
        }
        // A value of -4095 is not copied, which leaves the copy at its default of 0.
        if (getAdType2() != -4095) {
            admobRequestBuilder.setAdType(getAdType2());
        }
        if (DEBUG) {
            LogUtils.info("MtbAdMobRequest", "Admob=position:" + position
                    + ",pageId:" + getPageId()
                    + ",admobUnitId:" + getAdUnitId()
                    + ",admobUiType:" + getUiType()
                    + ",admobAdType:" + getAdType2());
        }
        // build creates a new AdRequest for the copy, so the copy does not reuse this request's
        // AdRequest object.
        return admobRequestBuilder.build();
    }

    public void destroy() {
        if (DEBUG) LogUtils.debug("MtbAdMobRequest", "destroy");
        // Only the data request callback is cleared; the unit id, ui type and AdRequest stay set.
        setDataRequest((ResultCallback) null);
    }
}
