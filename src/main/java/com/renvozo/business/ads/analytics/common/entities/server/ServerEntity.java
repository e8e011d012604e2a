/*
 * Holds the common fields of server-side ad report records and keeps them in step with
 * BaseEntity's key-based setters. Field initializers give each instance a device id, a fresh log
 * id and its creation time in epoch milliseconds, and the constructor then signs a token from four
 * inherited or initialized values. The overridden setFloat, setInteger and setString first
 * delegate to BaseEntity and then copy the value into the field here when the key names one.
 * Subclasses fix or choose ad_action on top of this state.
 */
package com.renvozo.business.ads.analytics.common.entities.server;

import com.renvozo.business.ads.analytics.common.DeviceInfoUtils;
import com.renvozo.business.ads.analytics.common.entities.BaseEntity;
import com.renvozo.countrylocation.util.TokenSigner;

import java.util.HashMap;

/**
 * 服务端实体数据对象
 */
public class ServerEntity extends BaseEntity {
    private static final long serialVersionUID = 4776810074966049122L;
    // 客户端本次使用时长
    public String client_use_time;
    // 设备id
    public String device_id = DeviceInfoUtils.getDeviceId();
    // 错误码
    public int error_code;
    // 日志唯一标识
    public String log_id = DeviceInfoUtils.createLogId();
    // 日志时间
    public String log_time = String.valueOf(System.currentTimeMillis());
    // 关联id
    public String ad_join_id;
    // 广告id
    public String ad_id;
    // 创意素材ID
    public String ad_idea_id;
    // 广告所属方
    public String ad_owner_id;
    // Ad 本身的计费
    public int ad_cost;
    // 广告类型
    public String ad_type;
    // 广告实体类型
    public String ad_entity_type;
    // 签名token
    public String token;
    //广告评分
    public float ad_score;

    /**
     * Java runs BaseEntity's constructor and then these field initializers before this body.
     * log_id thus already holds the createLogId result, and app_key, app_version and os_type hold
     * whatever BaseEntity assigned. The token is computed once here, so a later
     * setString("log_id") changes log_id but leaves token as signed.
     */
    public ServerEntity() {
        // Keys are the report field names. HashMap accepts null values, so an unset field is
        // passed to the signer as null rather than omitted.
        HashMap<String, String> map = new HashMap<>();
        map.put("app_key", app_key);
        map.put("app_version", app_version);
        map.put("os_type", os_type);
        map.put("log_id", log_id);
        token = TokenSigner.sign(map);
    }

    @Override
    public void setFloat(String key, float value) {
        super.setFloat(key, value);
        switch (key) {
            case "ad_score":
                ad_score = value;
                break;

            default:
                break;
        }
    }

    @Override
    public void setInteger(String key, int value) {
        // Mirrors "error_code" and "ad_cost" only. For example, setInteger("ad_cost", 5) passes 5
        // to BaseEntity and then sets ad_cost to 5, while any other key leaves this class's fields
        // unchanged.
        super.setInteger(key, value);
        switch (key) {
            case "error_code":
                error_code = value;
                break;

            case "ad_cost":
                ad_cost = value;
                break;

            default:
                break;
        }
    }

    @Override
    public void setString(String key, String value) {
        // Covers eleven string keys. Keys such as "app_key" or "ad_action" match no case here and
        // reach only the superclass.
        super.setString(key, value);
        switch (key) {
            case "client_use_time":
                client_use_time = value;
                break;

            case "device_id":
                device_id = value;
                break;

            case "log_id":
                log_id = value;
                break;

            case "log_time":
                log_time = value;
                break;

            case "ad_join_id":
                ad_join_id = value;
                break;

            // Replaces the constructor's signature outright without checking or recomputing it.
            case "token":
                token = value;
                break;

            case "ad_id":
                ad_id = value;
                break;

            case "ad_idea_id":
                ad_idea_id = value;
                break;

            case "ad_owner_id":
                ad_owner_id = value;
                break;

            case "ad_type":
                ad_type = value;
                break;

            case "ad_entity_type":
                ad_entity_type = value;
                break;

            default:
                break;
        }
    }

    @Override
    public String toString() {
        // The output includes token, imei and mac_addr as plain text, so any log receiving this
        // string carries those values.
        return "ServerEntity{" +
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
