/*
 * Holds the request state for one Tencent ("gdt") ad slot: its properties, a position that also
 * serves as the ad type, and the page id kept by the base class. copy() rebuilds a new request
 * from these values, so any field added here has to be copied there as well or it will not survive
 * duplication.
 */
package com.renvozo.business.ads.tencent;

import com.renvozo.business.ads.core.AbsRequest;

/**
 * Tencent广告在 DSP 中的封装
 * 继承自请求基类 {@link AbsRequest}
 */
public final class TencentAdsData extends AbsRequest {
    /**
     * Stored by setPosition and returned unchanged by getAdType, so position and ad type are the
     * same value.
     */
    private int position;
    private TencentProperties properties;

    public void reset() {
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置属性
     */
    public void setProperties(TencentProperties properties) {
        this.properties = properties;
    }

    /**
     * 获取属性
     */
    public TencentProperties getProperties() {
        return properties;
    }


    /**
     * 获取 DSP 名称
     */
    @Override
    public String getDspName() {
        return "gdt";
    }

    @Override
    public void setPageId(String pageId) {
        super.setPageId(pageId);
    }

    /**
     * 获取广告类型
     */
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
        // The copy's class path is fixed to a literal here rather than taken from mClassPathName.
        // Properties are cloned shallowly. If cloning throws, the copy keeps null properties but
        // still receives the page id and position.
        TencentAdsData copy = new TencentAdsData();
        copy.setClassPathName("com.renvozo.business.ads.tencent.Tencent");
        if (properties != null) {
            try {
                copy.setProperties((TencentProperties) properties.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        copy.setPageId(getPageId());
        copy.setPosition(getAdType());
        return copy;
    }
}
