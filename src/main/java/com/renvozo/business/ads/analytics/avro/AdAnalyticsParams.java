/*
 * Collects the ad statistics that ad networks fill in and hands them to
 * ImpressionEntity.transFields. Callers use different field names for the join id, position id and
 * event parameters, so the getters resolve each group to one value. For the strings this is the
 * first non-null value in a fixed order. For the event parameters it is the first non-null map.
 * The numeric fields start at -1, which stays in place whenever a caller does not set them.
 */
package com.renvozo.business.ads.analytics.avro;

import java.util.Map;

/**
 * 广告统计参数，由各广告网络填写后经 ImpressionEntity.transFields 填入埋点实体。
 * 不同调用方对广告位、关联 id 与事件参数使用不同的字段名，取值时按声明顺序取第一个非空值。
 */
public class AdAnalyticsParams {

    /**
     * Join id candidates, read by getJoinId in this declaration order.
     */
    public String ad_join_id;
    public String adJoinId;
    public String uuid;
    public String uuId;

    /**
     * Position id candidates, read by getPositionId in this declaration order.
     */
    public String ad_position_id;
    public String adPositionId;
    public String positionId;
    public String position;
    public String unitId;

    /**
     * Event parameter candidates, read by getEventParams in this order. ad_extra is a raw map.
     */
    public Map<String, String> paramMap;
    public Map<String, String> eventParams;
    public Map ad_extra;

    public String ad_owner_id;
    /**
     * -1 means not set. transFields copies it unchanged into the entity.
     */
    public float ad_score = -1;
    public int ad_cost = -1;
    public String ad_type;
    public String ad_entity_type;
    public String ad_position_type;
    public int ad_position_sub_id = -1;
    public String ad_algo_id;
    public String charge_type;
    public String ad_event_id;
    public String ad_event_action;
    public String page_id;
    public String page_session_id;
    public String dspName;

    /**
     * An empty string is not null, so it wins over later values. With ad_join_id null and adJoinId
     * "j1", the result is "j1". If every value is null, the result is null.
     */
    private static String first(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public String getJoinId() {
        return first(ad_join_id, adJoinId, uuid, uuId);
    }

    public String getPositionId() {
        return first(ad_position_id, adPositionId, positionId, position, unitId);
    }

    /**
     * Casting the raw ad_extra map is not checked at run time, so a non-String entry only fails
     * when it is later read as a String.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getEventParams() {
        if (paramMap != null) {
            return paramMap;
        }
        return eventParams != null ? eventParams : (Map<String, String>) ad_extra;
    }
}
