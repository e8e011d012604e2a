/*
 * Holds the Tencent app id, placement id and UI type that identify an ad slot, plus a numeric
 * position. isValid requires all three strings to be non-empty. clone gives a field-by-field
 * shallow copy, which TencentAdsData.copy relies on.
 */
package com.renvozo.business.ads.tencent;

import com.renvozo.business.ads.core.utils.StringUtils;

/**
 * Tencent广告代码位
 */
public class TencentProperties implements Cloneable {

    /**
     * Tencent广告相关信息
     */
    public String appId; // TencentAppID：必填
    public String posId; // TencentPosID：必填
    public String uiType; // UiType：必填
    public int position;

    /**
     * 检查必填项
     *
     * @return 如果全部具有值的情况返回true，反之返回false
     */
    public boolean isValid() {
        // position is not part of this check, so a value of 0 still passes.
        return !StringUtils.anyEmpty(appId, posId, uiType);
    }

    /**
     * 返回TencentProperties对象的拷贝
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field, so the String references are shared, which is enough
        // because strings are immutable.
        return super.clone();
    }

    /*
     * 返回日志信息
     */
    @Override
    public String toString() {
        return "TencentProperties{" +
                "mTencentAppID='" + appId + '\'' +
                ", mTencentPosID='" + posId + '\'' +
                ", mUiType='" + uiType + '\'' +
                ", mPostion=" + position +
                '}';
    }
}
