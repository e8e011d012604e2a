/*
 * Holds one ad idea id together with its show-times strings and its impression and click tracking
 * URL lists.
 */
package com.renvozo.business.ads.core.data.bean.preload;

import java.util.List;

public class AdIdeaIdInfosBean {
    /**
     * 广告 idea id
     */
    public String ad_idea_id;
    /**
     * 展示次数
     */
    public List<String> show_times;
    /**
     * 展示回调地址
     */
    public List<String> tracking_url;
    /**
     * 点击回调地址
     */
    public List<String> click_tracking_url;

    @Override
    public String toString() {
        // The lists print through List.toString, and a null list prints as null.
        return "AdIdeaIdInfosBean{" +
                "ad_idea_id='" + ad_idea_id + '\'' +
                ", show_times=" + show_times +
                ", tracking_url=" + tracking_url +
                ", click_tracking_url=" + click_tracking_url +
                '}';
    }
}
