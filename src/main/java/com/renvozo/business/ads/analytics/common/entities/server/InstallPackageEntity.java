/*
 * Carries a report of installed application package names with ad_action "installPackage", and
 * adds a once-per-day gate kept in shared preferences. isSent compares today's date, formatted as
 * yyMMdd, with the value stored under "install_app", and signLastSent writes today's value there.
 * For the gate to hold, a caller checks isSent before building and sending this entity and calls
 * signLastSent afterwards, so later checks on the same calendar day return true.
 */
package com.renvozo.business.ads.analytics.common.entities.server;

import com.renvozo.business.ads.analytics.AnalyticsDispatcher;
import com.renvozo.business.ads.analytics.common.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 上报安装包数据
 */
public class InstallPackageEntity extends ServerEntity {
    private static final long serialVersionUID = -8063119540776860306L;
    /**
     * The pattern yields six digits, two each for year, month and day, in the device's default
     * time zone. Both static methods use this one formatter, so the stored and compared strings
     * always have the same shape.
     */
    public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyMMdd");
    //已安装应用包名列表
    public String install_package_list;

    /**
     * Only the action name is set here. install_package_list stays null until it is assigned
     * directly, because ServerEntity.setString has no case for that key.
     */
    public InstallPackageEntity() {
        ad_action = "installPackage";
    }

    /**
     * 检测当日是否已经发送包名
     *
     * @return true，已经发送过;false，未发送过
     */
    public static boolean isSent() {
        // With nothing stored, the default "" never equals a six-digit date, so the first check
        // returns false. The check becomes false again as soon as the local date changes.
        return FORMAT.format(new Date()).equals(PreferenceUtils.getPreference(AnalyticsDispatcher.getAppContext(),
                "install_app", ""));
    }

    /**
     * 记录当日已经上报
     */
    public static void signLastSent() {
        // Overwrites the single stored date rather than keeping a history, so only the most
        // recently marked day counts.
        PreferenceUtils.putPreference(AnalyticsDispatcher.getAppContext(),
                "install_app", FORMAT.format(new Date()));
    }

    @Override
    public String toString() {
        return "InstallPackageEntity{" +
                "install_package_list='" + install_package_list + '\'' +
                ", client_use_time='" + client_use_time + '\'' +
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
