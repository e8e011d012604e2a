/*
 * Holds the report_info fields of an ad and copies them, together with event and page details,
 * into an AdAnalyticsParams for analytics.
 */
package com.renvozo.business.ads.core.data.bean;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;

import java.io.Serializable;
import java.util.Map;

/**
 * dsp--report_info bean
 */
public final class ReportInfoBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = -107989354587631596L;
    public String ad_join_id;
    public String ad_owner_id;
    public float ad_score;
    public int ad_cost;
    public String ad_type;
    public String ad_entity_type;
    public String ad_position_type;
    public String ad_position_id;
    public int ad_position_sub_id;
    public String ad_algo_id;
    public String charge_type;

    /**
     * 将上报信息转换为统计实体
     *
     * @param report_info     上报信息，可为 null
     * @param ad_event_id     事件 id
     * @param ad_event_action 事件动作
     * @param page_id         页面 id
     * @param page_session_id 页面会话 id
     * @param ad_extra        额外参数
     * @return 统计实体
     */
    public static AdAnalyticsParams toAnalyticsAdEntity(final ReportInfoBean report_info, final String ad_event_id,
            final String ad_event_action,
            final String page_id, final String page_session_id, final Map ad_extra) {
        // Creates a new entity on each call. Event, page and extra fields are always set, even
        // when report_info is null. The ad_extra map is stored by reference, so later changes the
        // caller makes to it show in the entity.
        AdAnalyticsParams sAdEntity = new AdAnalyticsParams();
        sAdEntity.ad_event_id = ad_event_id;
        sAdEntity.ad_event_action = ad_event_action;
        sAdEntity.ad_extra = ad_extra;
        sAdEntity.page_id = page_id;
        sAdEntity.page_session_id = page_session_id;
        // Without report_info, the ad fields keep whatever AdAnalyticsParams starts with. With it,
        // all eleven fields are copied one to one under matching names.
        if (report_info != null) {
            sAdEntity.ad_join_id = report_info.ad_join_id;
            sAdEntity.ad_owner_id = report_info.ad_owner_id;
            sAdEntity.ad_score = report_info.ad_score;
            sAdEntity.ad_cost = report_info.ad_cost;
            sAdEntity.ad_type = report_info.ad_type;
            sAdEntity.ad_entity_type = report_info.ad_entity_type;
            sAdEntity.ad_position_type = report_info.ad_position_type;
            sAdEntity.ad_position_id = report_info.ad_position_id;
            sAdEntity.ad_position_sub_id = report_info.ad_position_sub_id;
            sAdEntity.ad_algo_id = report_info.ad_algo_id;
            sAdEntity.charge_type = report_info.charge_type;
        }
        return sAdEntity;
    }
}
