/*
 * Builds a server report record whose ad_action is chosen by the caller instead of being fixed.
 * The constructor scans MtbReportAdActionEnum for an entry whose action name matches and logs an
 * error when none does. It stores the given value either way, so an unlisted name still ends up in
 * the record.
 */
package com.renvozo.business.ads.analytics.common.entities.server;

import android.util.Log;

import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;

/**
 * 服务端广告load数据对象
 */
public class LoadEntity extends ServerEntity {
    private static final String TAG = "LoadEntity";
    private static final long serialVersionUID = 8097146311790358845L;

    /**
     * 构造方法
     *
     * @param adAction 自定义ad_action,参考: MtbReportAdActionEnum
     * @see MtbAnalyticConstants.MtbReportAdActionEnum
     */
    public LoadEntity(String adAction) {
        // The explicit super() runs ServerEntity's field defaults and token signing before the
        // action is checked. The signature therefore never covers ad_action.
        super();
        boolean isAction = false;
        // Linear scan over every enum constant using exact, case-sensitive String equality. The
        // break stops at the first match.
        for (MtbAnalyticConstants.MtbReportAdActionEnum actionEnum : MtbAnalyticConstants.MtbReportAdActionEnum.values()) {
            if (actionEnum.getAdActionName().equals(adAction)) {
                isAction = true;
                break;
            }
        }
        // Validation only writes to the error log under TAG. It neither throws nor replaces the
        // value.
        if (!isAction) {
            Log.e(TAG, "LoadEntity validate !!");
        }
        // Assigned after the check, so ad_action equals adAction whether or not it matched an enum
        // entry.
        ad_action = adAction;
    }

    @Override
    public String toString() {
        // The field list is maintained by hand and has to be extended when ServerEntity or
        // BaseEntity gains a field.
        return "LoadEntity{" +
                "client_use_time='" + client_use_time + '\'' +
                ", device_id='" + device_id + '\'' +
                ", error_code=" + error_code +
                ", app_key='" + app_key + '\'' +
                ", log_id='" + log_id + '\'' +
                ", app_version='" + app_version + '\'' +
                ", log_time='" + log_time + '\'' +
                ", is_root=" + is_root +
                ", ad_join_id='" + ad_join_id + '\'' +
                ", launch_type=" + launch_type +
                ", ad_id='" + ad_id + '\'' +
                ", ad_idea_id='" + ad_idea_id + '\'' +
                ", ad_owner_id='" + ad_owner_id + '\'' +
                ", ad_action='" + ad_action + '\'' +
                ", ad_score=" + ad_score +
                ", network='" + network + '\'' +
                ", ad_cost=" + ad_cost +
                ", ad_type='" + ad_type + '\'' +
                ", channel='" + channel + '\'' +
                ", ad_entity_type='" + ad_entity_type + '\'' +
                ", language='" + language + '\'' +
                ", token='" + token + '\'' +
                ", carrier='" + carrier + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", imei='" + imei + '\'' +
                ", resolution='" + resolution + '\'' +
                ", mac_addr='" + mac_addr + '\'' +
                ", device_model='" + device_model + '\'' +
                ", sdk_type='" + sdk_type + '\'' +
                ", os_type='" + os_type + '\'' +
                ", os_version='" + os_version + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", timezone='" + timezone + '\'' +
                ", ad_position_id='" + ad_position_id + '\'' +
                ", sale_type='" + sale_type + '\'' +
                ", ad_network_id='" + ad_network_id + '\'' +
                ", local_ip='" + local_ip + '\'' +
                '}';
    }
}
