/*
 * Holds the response for a locally cached ad: ad ids, network id, sale type, date, lists of ad
 * data infos and idea id infos, and optional third-party settings.
 */
package com.renvozo.business.ads.core.data.bean;

import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.bean.preload.AdIdeaIdInfosBean;

import java.util.List;

/**
 * 本地缓存广告网络请求 API 对应实体
 *
 */

public class LoadBean extends BaseBean {

    private static final long serialVersionUID = -1308008887728952717L;

    public String ad_id;
    public String ad_join_id;
    public String ad_network_id;
    public int ad_sale_type;
    public String date;
    public List<AdDataInfosBean> ad_data_infos;
    public List<AdIdeaIdInfosBean> ad_idea_id_infos;
    public ThirdCpmInfo third_cpm_info;

    /**
     * Third-party settings: a timeout held as a double and a priority list of strings.
     */
    public static class ThirdCpmInfo extends BaseBean {
        private static final long serialVersionUID = 4632193077704166813L;

        /**
         * 第三方广告超时时间
         */
        public double timeout;
        public List<String> priority;
    }

}
