/*
 * Defines the impression entity and the helper that copies ad statistics parameters into any
 * big-data entity.
 */
package com.renvozo.business.ads.analytics.common.entities.bigdata;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;

/**
 * 广告曝光
 */
public class ImpressionEntity extends BigDataEntity {

    public ImpressionEntity() {
        super("impression");
    }

    /**
     * 把广告统计参数填入埋点实体，params 为 null 时不改动实体。
     */
    public static void transFields(BigDataEntity entity, AdAnalyticsParams params) {
        if (entity == null || params == null) {
            return;
        }
        entity.ad_join_id = params.getJoinId();
        entity.ad_owner_id = params.ad_owner_id;
        entity.ad_score = params.ad_score;
        entity.ad_cost = params.ad_cost;
        entity.ad_type = params.ad_type;
        entity.ad_entity_type = params.ad_entity_type;
        entity.ad_position_type = params.ad_position_type;
        entity.ad_position_id = params.getPositionId();
        entity.ad_position_sub_id = params.ad_position_sub_id;
        entity.ad_algo_id = params.ad_algo_id;
        entity.charge_type = params.charge_type;
        if (params.ad_event_id != null) {
            entity.event_id = params.ad_event_id;
        }
        if (params.ad_event_action != null) {
            entity.event_type = params.ad_event_action;
        }
        if (params.getEventParams() != null) {
            entity.event_params = params.getEventParams();
        }
    }
}
