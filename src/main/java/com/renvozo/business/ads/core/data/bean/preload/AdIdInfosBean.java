package com.renvozo.business.ads.core.data.bean.preload;

import java.util.List;

/**
 * 广告 id 详情
 */
public class AdIdInfosBean {
    /**
     * 广告位 id
     */
    public String ad_id;
    /**
     * 广告网络 id
     */
    public String ad_network_id;
    /**
     * 是否每日广告
     */
    public int is_daily_ad;
    /**
     * 广告位销售类型
     */
    public int ad_sale_type;
    /**
     * 广告 idea id 集合
     */
    public List<AdIdeaIdInfosBean> ad_idea_id_infos;

    @Override
    public String toString() {
        // The string starts with a stray comma, and only the two ids are included.
        return "AdIdInfosBean{" +
                ", ad_id='" + ad_id + '\'' +
                ", ad_network_id='" + ad_network_id + '\'' +
                '}';
    }
}
