/*
 * Serializable record of one ad's detail: its idea id, the AdsInfoBean payload and a list of web
 * resource strings.
 */
package com.renvozo.business.ads.core.data.bean.preload;

import com.renvozo.business.ads.core.data.bean.AdsInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告详细返回信息
 */
public class AdDataInfosBean implements Serializable {
    private static final long serialVersionUID = 6568687594953764365L;
    public String ad_idea_id;
    public AdsInfoBean ad_data;
    public List<String> webresource;

    /**
     * The webresource list is left out of this text.
     */
    @Override
    public String toString() {
        return "AdDataInfosBean{" +
                "ad_data=" + ad_data +
                ", ad_idea_id='" + ad_idea_id + '\'' +
                '}';
    }
}
