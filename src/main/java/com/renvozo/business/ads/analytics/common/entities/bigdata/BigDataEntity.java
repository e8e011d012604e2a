/*
 * Defines the big-data entity, which adds page, event and ad fields to the base entity. Numeric
 * fields start at -1 to mean not set. ImpressionEntity.transFields fills most of these fields from
 * AdAnalyticsParams.
 */
package com.renvozo.business.ads.analytics.common.entities.bigdata;

import com.renvozo.business.ads.analytics.common.entities.BaseEntity;

import java.util.Map;

/**
 * 大数据埋点实体，按 Avro 编码上报。数值字段 -1 表示未设置。
 */
public class BigDataEntity extends BaseEntity {
    private static final long serialVersionUID = -3391285873916582236L;

    public String iccid;
    public String uid;
    /**
     * -1 until it is set, and the same holds for duration, ad_score, ad_cost and
     * ad_position_sub_id.
     */
    public long create_time = -1;
    public String page_id;
    public String page_type;
    public String event_id;
    public String event_type;
    public Map<String, String> event_params;
    public String ad_load_type;
    public double duration = -1;
    public String ad_join_id;
    public String ad_id;
    public String ad_idea_id;
    public String ad_owner_id;
    public float ad_score = -1;
    public int ad_cost = -1;
    public String ad_type;
    public String ad_entity_type;
    public String ad_position_type;
    public int ad_position_sub_id = -1;
    public String ad_algo_id;
    public String charge_type;

    /**
     * Runs after BaseEntity's constructor, so the action name is set on top of the device and app
     * fields.
     */
    public BigDataEntity(String adAction) {
        ad_action = adAction;
    }

    /**
     * 日志用的简短描述
     */
    public String string() {
        // Unset fields print as "null". A fresh ClickEntity gives "click{page_id=null,
        // ad_position_id=null, ...}".
        return ad_action + "{page_id=" + page_id + ", ad_position_id=" + ad_position_id
                + ", ad_network_id=" + ad_network_id + ", ad_join_id=" + ad_join_id + ", ad_idea_id=" + ad_idea_id + "}";
    }
}
