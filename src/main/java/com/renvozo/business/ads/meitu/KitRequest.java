/*
 * A meitu ad request that carries a position, a page id, a ui type and the last report info, and
 * is assembled through the nested AdRequestBuilder. copy() builds a new request from only the
 * position, page id and ui type, so report info, callback, request type and page type do not carry
 * over. The dsp name is fixed as "meitu", and the ad type reported is the position.
 */
package com.renvozo.business.ads.meitu;

import android.text.TextUtils;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.callback.ResultCallback;
import com.renvozo.business.ads.core.data.bean.ReportInfoBean;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 请求, 用于请求广告数据.
 */

public class KitRequest extends AbsRequest {
    private static final boolean DEBUG = LogUtils.isEnabled;
    private int uiType;
    private ReportInfoBean reportInfo;
    /**
     * Stays 0 unless the builder sets it; getAdType returns it unchanged.
     */
    private int position;

    /**
     * Private, but the nested builder can still call it because it sits inside this class.
     */
    private void setPosition(final int position) {
        this.position = position;
    }

    public int getUiType() {
        return uiType;
    }

    public void setUiType(final int uiType) {
        this.uiType = uiType;
    }

    public void setReportInfo(final ReportInfoBean reportInfo) {
        this.reportInfo = reportInfo;
    }

    public ReportInfoBean getReportInfo() {
        return reportInfo;
    }

    public void reset() {

    }

    @Override
    public String getDspName() {
        return "meitu";
    }

    @Override
    public int getAdType() {
        return position;
    }

    @Override
    public String getClassPathName() {
        return mClassPathName;
    }

    @Override
    public AbsRequest copy() {
        AdRequestBuilder builder = new AdRequestBuilder();
        // A position of -4095 is not passed on, so the copy keeps the default position 0.
        if (position != -4095) {
            builder.setPosition(position);
        }
        // An empty or null page id is skipped, leaving the copy's page id unset.
        if (!TextUtils.isEmpty(getPageId())) {
            builder.setPageId(getPageId());
        }
        // The ui type is always copied, including the default 0.
        builder.setUiType(uiType);
        if (DEBUG) {
            LogUtils.debug("KitRequest", "buildRequest position:" + position + "," + "pageId:" + getPageId());
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return "KitRequest{" +
                "mPosition=" + position +
                ", mLastReportInfo=" + reportInfo +
                '}';
    }

    /**
     * Builds a meitu request from position, page id and ui type.
     */
    public static class AdRequestBuilder {
        /**
         * Every setter changes this one instance, and build() returns that same object without
         * copying it.
         */
        private final KitRequest request = new KitRequest();

        public AdRequestBuilder setPosition(int position) {
            request.setPosition(position);
            return this;
        }

        public AdRequestBuilder setPageId(String pageId) {
            request.setPageId(pageId);
            return this;
        }

        public AdRequestBuilder setUiType(int uiType) {
            request.setUiType(uiType);
            return this;
        }

        public AdRequestBuilder setAdLoadCallback(ResultCallback callback) {
            request.setDataRequest(callback);
            return this;
        }

        public AdRequestBuilder setRequestType(int requestType) {
            request.setDataType(requestType);
            return this;
        }

        public AdRequestBuilder setPageType(String pageType) {
            request.setPageType(pageType);
            return this;
        }

        /**
         * Calling build() twice returns the same request, and setters used after build() still
         * change it.
         */
        public KitRequest build() {
            return request;
        }
    }
}
