/*
 * Builds a server-side report record whose ad_action is fixed to "loadthird". All data fields and
 * the signed token come from ServerEntity and BaseEntity, filled through their key-based setters.
 * The class itself only fixes the action and formats the fields for logs.
 */
package com.renvozo.business.ads.analytics.common.entities.server;

/**
 * 服务端第三方广告加载数据对象
 */
public class PriorityEntity extends ServerEntity {
    /**
     * Fixed serialization version. Changing it makes earlier serialized copies unreadable with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -2527173282681684577L;

    /**
     * Assigned after ServerEntity has computed token, so the action name is outside that
     * signature.
     */
    public PriorityEntity() {
        ad_action = "loadthird";
    }

    /**
     * Prints ad_cost before network, matching ServerEntity's order rather than that of
     * DamageIdeaEntity and DspEntity. Fields not listed here never appear in the output.
     */
    @Override
    public String toString() {
        return "PriorityEntity{" +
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
                ", ad_cost=" + ad_cost +
                ", network='" + network + '\'' +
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
