/*
 * Carries one ad's detail from the ad API: expiry, next idea id, impression type, duration, render
 * info with its elements, tracking URLs, user agent and report info. Two derived checks read
 * render_info. isVideoAd looks for any element of the video type, and urlTotal counts non-empty
 * resource URLs. Both treat a missing render_info or element list as empty and skip null elements.
 */
package com.renvozo.business.ads.core.data.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 官方广告详细 API 对应实体
 *
 */
public final class AdsInfoBean extends BaseBean {

    /**
     * Element type codes compared against ElementsBean.element_type; isVideoAd uses only the video
     * code.
     */
    public static final int ELEMENT_RES_TYPE_VIDEO = 1;
    public static final int ELEMENT_RES_TYPE_IMAGE = 2;
    private static final long serialVersionUID = 6830532890016115195L;
    public static final int ELEMENT_RES_TYPE_TEXT = 3;
    public static final int ELEMENT_RES_TYPE_BUTTON = 4;
    public static final int ELEMENT_RES_TYPE_HOTSPOT = 5;

    public long cache_expires;
    public int next_ad_idea_id;
    public int ad_imp_type;
    public int duration = -1;
    public RenderInfoBean render_info;
    public List<String> tracking_url;
    public String user_agent;
    public ReportInfoBean report_info;

    /**
     * 如果 render_info 包含视频素材，则认为是视频广告
     *
     * @return 是否包含视频
     */
    public boolean isVideoAd() {
        if (render_info == null || render_info.elements == null) {
            return false;
        }
        for (RenderInfoBean.ElementsBean element : render_info.elements) {
            if (element != null && element.element_type == ELEMENT_RES_TYPE_VIDEO) {
                // 有一个就返回
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // tracking_url prints as its size, or null when the list is absent; report_info is not
        // included.
        return "AdsInfoBean{" +
                "next_ad_idea_id=" + next_ad_idea_id +
                ", ad_imp_type=" + ad_imp_type +
                ", cache_expires=" + cache_expires +
                ", duration=" + duration +
                ", tracking_url.size=" + (tracking_url != null ? tracking_url.size() : null) +
                ", user_agent=" + user_agent +
                ", render_info=" + render_info +
                '}';
    }

    /**
     * @return 需要下载的URL数量
     */
    public int urlTotal() {
        // Counts one per non-empty string: the background, then each element's bg_img,
        // highlight_img and resource. A background plus two elements, one with all three set and
        // one with only resource, gives 1 + 3 + 1 = 5.
        int urlTotal = 0;
        if (render_info != null) {
            if (!TextUtils.isEmpty(render_info.background)) {
                urlTotal++;
            }
            if (render_info.elements != null) {
                for (RenderInfoBean.ElementsBean element : render_info.elements) {
                    if (element != null) {
                        // 以元素为单位统计素材
                        if (!TextUtils.isEmpty(element.bg_img)) {
                            urlTotal++;
                        }
                        if (!TextUtils.isEmpty(element.highlight_img)) {
                            urlTotal++;
                        }
                        if (!TextUtils.isEmpty(element.resource)) {
                            urlTotal++;
                        }
                    }
                }
            }
        }
        return urlTotal;
    }
}
