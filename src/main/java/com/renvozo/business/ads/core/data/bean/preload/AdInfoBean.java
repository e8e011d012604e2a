/*
 * Groups the AdIdInfosBean entries for one date string; toString prints both fields and shows null
 * as null.
 */
package com.renvozo.business.ads.core.data.bean.preload;

import java.util.List;

public class AdInfoBean {
    /**
     * 日期
     */
    public String date;
    public List<AdIdInfosBean> ad_id_infos;

    @Override
    public String toString() {
        return "AdInfoBean{" +
                "date='" + date + '\'' +
                ", ad_id_infos=" + ad_id_infos +
                '}';
    }

}
