/*
 * Holds the shared fields of an ad request, such as network id, page id and type, data type, sale
 * type and a result callback, with defaults set at construction. Subclasses supply the DSP name,
 * ad type, class path name and a copy of themselves.
 */
package com.renvozo.business.ads.core;

import com.renvozo.business.ads.core.callback.ResultCallback;

public abstract class AbsRequest {

    /**
     * ad network id of ad
     */
    private String mAdNetworkId = "mt_brand";
    /**
     * pos id of ad
     */
    private String mPageId;
    /**
     * page type of ad
     */
    private String mPageType = "1";
    /**
     * 数据类型，默认-1
     */
    private int mDataType = -1;

    /**
     * Public, so it can be written directly as well as through setClassPathName; getClassPathName
     * is abstract, so subclasses decide whether it returns this field.
     */
    public String mClassPathName;

    /**
     * Null until a subclass or same-package class calls the protected setDataRequest;
     * getDataRequest returns null before that.
     */
    private ResultCallback dataRequest;

    private String dspExactName;

    protected void setDataRequest(ResultCallback dataRequest) {
        this.dataRequest = dataRequest;
    }

    public void setDataType(int dataType) {
        mDataType = dataType;
    }

    public void setDspExactName(String dspExactName) {
        this.dspExactName = dspExactName;
    }

    // saleType 默认为 mt-cpt
    public String saleType = "mt-cpt";

    private int hbStyle = 0;

    /**
     * Protected, so only subclasses and same-package code can move the page type off its default
     * of "1".
     */
    protected void setPageType(String pageType) {
        mPageType = pageType;
    }

    public abstract String getDspName();

    public abstract int getAdType();

    public void setPageId(String pageId) {
        this.mPageId = pageId;
    }

    public void setAdNetworkId(String adNetworkId) {
        this.mAdNetworkId = adNetworkId;
    }

    public abstract String getClassPathName();

    /**
     * saleType is also a public field, so this setter is not the only way it changes.
     */
    public void setSaleType(String saleType) {
        this.saleType = saleType;
    }

    public abstract AbsRequest copy();

    public void setClassPathName(String className) {
        mClassPathName = className;
    }

    public int getHbStyle() {
        return hbStyle;
    }

    public String getDspExactName() {
        return dspExactName;
    }

    public String getPageId() {
        return mPageId;
    }

    public String getPageType() {
        return mPageType;
    }

    public ResultCallback getDataRequest() {
        return dataRequest;
    }

    public String getAdNetworkId() {
        return mAdNetworkId;
    }

    public String getSaleType() {
        return saleType;
    }

    public int getDataType() {
        return mDataType;
    }

    /**
     * Lists every field except dataRequest.
     */
    @Override
    public String toString() {
        return "AbsRequest{" +
                "mPageId='" + mPageId + '\'' +
                ", mPageType='" + mPageType + '\'' +
                ", mDataType=" + mDataType +
                ", mAdNetworkId='" + mAdNetworkId + '\'' +
                ", saleType='" + saleType + '\'' +
                ", mClassPathName='" + mClassPathName + '\'' +
                ", dspExactName='" + dspExactName + '\'' +
                ", hbStyle=" + hbStyle +
                '}';
    }
}
