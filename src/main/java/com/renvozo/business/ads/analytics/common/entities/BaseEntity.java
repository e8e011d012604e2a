/*
 * Holds the fields shared by every statistics entity. At construction these are filled from the
 * SDK settings and from the current device. Field initializers run first, so OS version, model,
 * language and SDK info are fixed when the object is built. The constructor body then reads the
 * app context, MtbAnalyticConstants.getUrl and ServerConfig.channel. This means the SDK must be
 * initialized before any entity is created. Afterwards, setString and setInteger let callers
 * overwrite a field by its name.
 */
package com.renvozo.business.ads.analytics.common.entities;

import android.content.Context;
import android.os.Build;

import com.renvozo.business.ads.analytics.AnalyticsDispatcher;
import com.renvozo.business.ads.analytics.common.DeviceUtils;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.analytics.server.ServerConfig;

import java.io.Serializable;
import java.util.Locale;

/**
 * 所有统计实体的公共字段。应用与设备信息在创建时填入，取自统计 SDK 的初始化参数与当前设备。
 */
public class BaseEntity implements Serializable {
    /**
     * Fixed so that stored, serialized entities still load after this class changes.
     */
    private static final long serialVersionUID = 2374518810240325071L;

    /** 应用标识：统计 SDK 初始化时的第一个参数 */
    public String app_key;
    public String app_version;
    /**
     * Fields with initializers keep those values until setString replaces them.
     */
    public String os_type = "android";
    public String os_version = Build.VERSION.RELEASE;
    public String sdk_version = "3.4.3";
    public String sdk_type = "1";
    public String channel;
    public String device_model = Build.MODEL;
    public String imei;
    public String mac_addr;
    public String resolution;
    public String carrier;
    public String network;
    /**
     * Uses the default locale at creation time, for example "zh_CN".
     */
    public String language = Locale.getDefault().toString();
    public String timezone;
    public String country;
    public String province;
    public String city;
    public String local_ip;
    /** 2 已 root，1 未 root，0 未知 */
    public int is_root;
    /**
     * Set by each subclass to its action name, for example "click" or "setting".
     */
    public String ad_action;
    public String ad_network_id;
    public String ad_position_id;
    public String sale_type;
    /** -1 表示无启动类型 */
    public int launch_type = -1;

    public BaseEntity() {
        // app_key takes the value of getUrl. Both come from the same static setting, which is null
        // if it was never set.
        Context context = AnalyticsDispatcher.getAppContext();
        app_key = MtbAnalyticConstants.getUrl();
        channel = ServerConfig.channel;
        app_version = DeviceUtils.getAppVersion(context);
        // The device id is read with null as the fallback argument, while DeviceInfoUtils passes
        // "".
        imei = DeviceUtils.getDeviceId2(context, null);
        mac_addr = DeviceUtils.getMacAddress(context, "");
        resolution = DeviceUtils.getScreenResolution(context);
        carrier = DeviceUtils.getNetworkOperator(context, null);
        network = DeviceUtils.getNetworkType(context, null);
    }

    public void setFloat(String key, float value) {
    }

    /**
     * Only is_root and launch_type are accepted. Any other key is ignored. A null key throws
     * NullPointerException, because a switch on a String reads the key first.
     */
    public void setInteger(String key, int value) {
        switch (key) {
            case "is_root":
                is_root = value;
                break;
            case "launch_type":
                launch_type = value;
                break;
            default:
                break;
        }
    }

    /**
     * The key must match the field name exactly, for example "local_ip". Unknown keys are ignored,
     * and a null key throws NullPointerException.
     */
    public void setString(String key, String value) {
        switch (key) {
            case "app_key":
                app_key = value;
                break;
            case "app_version":
                app_version = value;
                break;
            case "os_type":
                os_type = value;
                break;
            case "os_version":
                os_version = value;
                break;
            case "sdk_version":
                sdk_version = value;
                break;
            case "sdk_type":
                sdk_type = value;
                break;
            case "channel":
                channel = value;
                break;
            case "device_model":
                device_model = value;
                break;
            case "imei":
                imei = value;
                break;
            case "mac_addr":
                mac_addr = value;
                break;
            case "resolution":
                resolution = value;
                break;
            case "carrier":
                carrier = value;
                break;
            case "network":
                network = value;
                break;
            case "language":
                language = value;
                break;
            case "timezone":
                timezone = value;
                break;
            case "country":
                country = value;
                break;
            case "province":
                province = value;
                break;
            case "city":
                city = value;
                break;
            case "local_ip":
                local_ip = value;
                break;
            case "ad_action":
                ad_action = value;
                break;
            case "ad_network_id":
                ad_network_id = value;
                break;
            case "ad_position_id":
                ad_position_id = value;
                break;
            case "sale_type":
                sale_type = value;
                break;
            default:
                break;
        }
    }
}
