/*
 * Links one ad position id to its AdInfoBean list, the top of the preload chain AdIndexInfoBean,
 * AdInfoBean, AdIdInfosBean, AdIdeaIdInfosBean.
 */
package com.renvozo.business.ads.core.data.bean.preload;

import java.util.List;

/**
 * 广告位的详细信息
 *
 */
public class AdIndexInfoBean {
    /**
     * 广告位位置
     */
    public int positionid;
    /**
     * 广告详情
     */
    public List<AdInfoBean> ad_info;

    @Override
    public String toString() {
        return "AdIndexInfoBean{" +
                "positionid=" + positionid +
                ", ad_info=" + ad_info +
                '}';
    }
}
