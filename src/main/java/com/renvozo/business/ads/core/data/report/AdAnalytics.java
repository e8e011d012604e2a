/*
 * Builds one server report entity per ad event and hands it to the matching AdDataReporter method.
 * The events are broken material, preload, settings request, installed-package list, load, CPM,
 * missing size and material request. Most builders take a start timestamp, store the elapsed
 * milliseconds as client_use_time and read the clock once, so log_time and the duration agree
 * where both are set. Launch type comes from HotStartupManager at build time. Ad fields from
 * AdsInfoBean.report_info are copied only when both the bean and that field are non-null.
 */
package com.renvozo.business.ads.core.data.report;

import android.support.annotation.Nullable;

import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.analytics.common.entities.server.DamageIdeaEntity;
import com.renvozo.business.ads.analytics.common.entities.server.DspEntity;
import com.renvozo.business.ads.analytics.common.entities.server.InstallPackageEntity;
import com.renvozo.business.ads.analytics.common.entities.server.LoadEntity;
import com.renvozo.business.ads.analytics.common.entities.server.MaterialEntity;
import com.renvozo.business.ads.analytics.common.entities.server.PreloadEntity;
import com.renvozo.business.ads.analytics.common.entities.server.ServerEntity;
import com.renvozo.business.ads.analytics.common.entities.server.SettingEntity;
import com.renvozo.business.ads.analytics.common.entities.server.WidthHeightNotObtainEntity;
import com.renvozo.business.ads.core.data.HotStartupManager;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 数据上报
 */
public final class AdAnalytics {

    private static String logTag = "Report";
    private static final boolean debugEnabled = LogUtils.DEBUG;

    /**
     * 上报物料破图
     *
     * @param position   广告位id
     * @param ad_network_id 广告位GID
     * @param sale_type    广告售卖类型
     * @param adsInfoBean  广告数据
     */
    public static void reportBrokenResource3(int position, String ad_network_id, String sale_type,
                                             @Nullable AdsInfoBean adsInfoBean) {
        // Broken-material reports carry no start time, so no client_use_time is set; log_time is
        // the moment of the call.
        if (debugEnabled) {
            LogUtils.v(logTag, "reportBrokenResource() called with: position = [" + position + "], "
                    + "adNetworkId = [" + ad_network_id + "]"
                    + ", saleType = [" + sale_type + "]"
                    + ", adsInfoBean = [" + adsInfoBean + "]");
        }
        DamageIdeaEntity damageIdeaEntity = new DamageIdeaEntity();
        damageIdeaEntity.ad_network_id = ad_network_id;
        // The numeric position is stored as its decimal string, so 3 becomes "3".
        damageIdeaEntity.ad_position_id = String.valueOf(position);
        // Read at build time, so a later setLaunchType does not change an entity already built.
        damageIdeaEntity.launch_type = HotStartupManager.getLaunchType();
        damageIdeaEntity.sale_type = sale_type;
        damageIdeaEntity.log_time = String.valueOf(System.currentTimeMillis());
        // Without a bean or report_info the entity is still sent, filled here with only the
        // network id, position, sale type, launch type and time.
        if (adsInfoBean != null && adsInfoBean.report_info != null) {
            damageIdeaEntity.ad_join_id = adsInfoBean.report_info.ad_join_id;
            damageIdeaEntity.ad_owner_id = adsInfoBean.report_info.ad_owner_id;
            damageIdeaEntity.ad_score = adsInfoBean.report_info.ad_score;
            damageIdeaEntity.ad_cost = adsInfoBean.report_info.ad_cost;
            damageIdeaEntity.ad_entity_type = adsInfoBean.report_info.ad_entity_type;
        }
        // AdDataReporter adds city, country and province from the stored settings region, if there
        // is one, before the entity reaches the dispatcher.
        AdDataReporter.collectDamageIdea(damageIdeaEntity);
    }

    /**
     * 上报预加载
     *
     * @param startTime          开始执行时间
     * @param error_code          上报错误码
     */
    public static void reportPreload2(long startTime, int error_code, AdsInfoBean adsInfoBean) {
        if (debugEnabled) {
            LogUtils.v(logTag, "reportPreload() called with: startTime = [" + startTime + "], errorCode = [" + error_code + "], adsInfoBean = [" + adsInfoBean + "]");
        }
        // One clock read serves both fields, so with startTime 1000 and a clock of 1350,
        // client_use_time is "350" and log_time is "1350".
        long currentTimeMillis = System.currentTimeMillis();
        PreloadEntity preloadEntity = new PreloadEntity();
        preloadEntity.client_use_time = String.valueOf(currentTimeMillis - startTime);
        preloadEntity.error_code = error_code;
        preloadEntity.launch_type = HotStartupManager.getLaunchType();
        preloadEntity.log_time = String.valueOf(currentTimeMillis);
        // Preload entities get join id, score, cost and entity type from report_info; no network
        // id, position or sale type is set on them here.
        if (adsInfoBean != null && adsInfoBean.report_info != null) {
            preloadEntity.ad_join_id = adsInfoBean.report_info.ad_join_id;
            preloadEntity.ad_score = adsInfoBean.report_info.ad_score;
            preloadEntity.ad_cost = adsInfoBean.report_info.ad_cost;
            preloadEntity.ad_entity_type = adsInfoBean.report_info.ad_entity_type;
        }
        AdDataReporter.collectPreload(preloadEntity);
    }

    /**
     * 上报setting请求的情况
     *
     * @param startTime          开始执行时间戳
     * @param error_code          上报错误码
     */
    public static void reportSetting2(long startTime, int error_code, String ad_join_id) {
        if (debugEnabled) {
            LogUtils.v(logTag, "reportSetting() called with: startTime = [" + startTime + "], error_code = [" + error_code + "], adJoinID = [" + ad_join_id + "]");
        }
        long currentTimeMillis = System.currentTimeMillis();
        SettingEntity settingEntity = new SettingEntity();
        // Unlike the other builders, this one takes the join id as an argument rather than from an
        // AdsInfoBean.
        settingEntity.client_use_time = String.valueOf(currentTimeMillis - startTime);
        settingEntity.error_code = error_code;
        settingEntity.launch_type = HotStartupManager.getLaunchType();
        settingEntity.log_time = String.valueOf(currentTimeMillis);
        settingEntity.ad_join_id = ad_join_id;
        AdDataReporter.collectSetting(settingEntity);
    }

    /**
     * 上报包名列表
     *
     * @param startTime                开始执行时间
     * @param install_package_list 统计包名列表
     */
    public static void reportInstallPackage2(long startTime, String install_package_list) {
        if (debugEnabled) {
            LogUtils.v(logTag, "reportInstallPackage() called with: startTime = [" + startTime + "], installPackageListCode = [" + install_package_list + "]");
        }
        long currentTimeMillis = System.currentTimeMillis();
        InstallPackageEntity installPackageEntity = new InstallPackageEntity();
        // Error code and launch type are fixed at 200 and 1 rather than taken from the caller or
        // HotStartupManager, and no log_time is set.
        installPackageEntity.error_code = 200;
        installPackageEntity.launch_type = 1;
        installPackageEntity.install_package_list = install_package_list;
        // Still measured from startTime, so startTime 2000 and a clock of 2045 give "45".
        installPackageEntity.client_use_time = String.valueOf(currentTimeMillis - startTime);
        AdDataReporter.collectInstallPackage(installPackageEntity);
    }

    /**
     * 上报加载情况
     *
     * @param adActionEnum     引起的上报动作
     * @param ad_network_id    广告位GID
     * @param position    广告位ID
     * @param startTime   开始执行时间
     * @param sale_type 广告售卖类型
     * @param error_code   上报的错误码
     * @param adsInfoBean 广告的数据
     */
    public static void reportLoad2(MtbAnalyticConstants.MtbReportAdActionEnum adActionEnum, String ad_network_id, int position,
                                   long startTime, String sale_type, int error_code, @Nullable AdsInfoBean adsInfoBean) {
        if (debugEnabled) {
            LogUtils.v(logTag, "reportLoad() called with: "
                    + "adActionEnum = [" + adActionEnum + "]"
                    + ", adTag = [" + ad_network_id + "]"
                    + ", position = [" + position + "]"
                    + ", startTime = [" + startTime + "]"
                    + ", uploadSaleType = [" + sale_type + "]"
                    + ", error_code = [" + error_code + "]"
                    + ", adsInfoBean = [" + adsInfoBean + "]");
        }
        long currentTimeMillis = System.currentTimeMillis();
        ServerEntity loadEntity;
        // DSP actions become a DspEntity and every other action a LoadEntity named by
        // getAdActionName; a null action reaches that call and throws NullPointerException.
        if (adActionEnum == MtbAnalyticConstants.MtbReportAdActionEnum.DSP) {
            loadEntity = new DspEntity();
        } else {
            loadEntity = new LoadEntity(adActionEnum.getAdActionName());
        }
        loadEntity.ad_network_id = ad_network_id;
        loadEntity.ad_position_id = String.valueOf(position);
        loadEntity.client_use_time = String.valueOf(currentTimeMillis - startTime);
        loadEntity.error_code = error_code;
        loadEntity.launch_type = HotStartupManager.getLaunchType();
        loadEntity.sale_type = sale_type;
        loadEntity.log_time = String.valueOf(currentTimeMillis);
        // report_info, when present, adds join, owner, score, cost and entity type; network id,
        // position and sale type always come from the arguments.
        if (adsInfoBean != null && adsInfoBean.report_info != null) {
            loadEntity.ad_join_id = adsInfoBean.report_info.ad_join_id;
            loadEntity.ad_owner_id = adsInfoBean.report_info.ad_owner_id;
            loadEntity.ad_score = adsInfoBean.report_info.ad_score;
            loadEntity.ad_cost = adsInfoBean.report_info.ad_cost;
            loadEntity.ad_entity_type = adsInfoBean.report_info.ad_entity_type;
        }
        // The cast repeats the test used at construction on the same unchanged enum, so it always
        // matches the concrete type built above.
        if (adActionEnum == MtbAnalyticConstants.MtbReportAdActionEnum.DSP) {
            AdDataReporter.collectDsp((DspEntity) loadEntity);
        } else {
            AdDataReporter.collectLoad((LoadEntity) loadEntity);
        }
    }

    /**
     * CPM状态上报统计库
     *
     * @param startTime  开始执行时间
     * @param position     广告位ID
     * @param error_code 上传的错误码
     */
    public static void reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum adActionEnum, String ad_network_id,
                                  long startTime, int position, int error_code, AdsInfoBean adsInfoBean) {
        if (debugEnabled) {
            LogUtils.v(logTag, "reportCpm() called with: adActionEnum = [" + adActionEnum + "]"
                    + ", adTag = [" + ad_network_id + "]"
                    + ", startTime = [" + startTime + "]"
                    + ", position = [" + position + "]"
                    + ", errorCode = [" + error_code + "]"
                    + ", adsInfoBean = [" + adsInfoBean + "]");
        }
        long currentTimeMillis = System.currentTimeMillis();
        ServerEntity loadEntity;
        // Same DSP and load split as reportLoad2; the only difference in the entity is sale_type,
        // which is always "cpm" here instead of a caller value.
        if (adActionEnum == MtbAnalyticConstants.MtbReportAdActionEnum.DSP) {
            loadEntity = new DspEntity();
        } else {
            loadEntity = new LoadEntity(adActionEnum.getAdActionName());
        }
        loadEntity.ad_network_id = ad_network_id;
        loadEntity.ad_position_id = String.valueOf(position);
        loadEntity.client_use_time = String.valueOf(currentTimeMillis - startTime);
        loadEntity.error_code = error_code;
        loadEntity.launch_type = HotStartupManager.getLaunchType();
        loadEntity.sale_type = "cpm";
        loadEntity.log_time = String.valueOf(currentTimeMillis);
        if (adsInfoBean != null && adsInfoBean.report_info != null) {
            loadEntity.ad_join_id = adsInfoBean.report_info.ad_join_id;
            loadEntity.ad_owner_id = adsInfoBean.report_info.ad_owner_id;
            loadEntity.ad_score = adsInfoBean.report_info.ad_score;
            loadEntity.ad_cost = adsInfoBean.report_info.ad_cost;
            loadEntity.ad_entity_type = adsInfoBean.report_info.ad_entity_type;
        }
        // Dispatch follows the same enum test, so a DSP action goes to collectDsp and every other
        // action to collectLoad.
        if (adActionEnum == MtbAnalyticConstants.MtbReportAdActionEnum.DSP) {
            AdDataReporter.collectDsp((DspEntity) loadEntity);
        } else {
            AdDataReporter.collectLoad((LoadEntity) loadEntity);
        }
    }

    /**
     * 上报没有获取到宽高数据
     */
    public static void reportWidthHeightNotObtain(AdsInfoBean adsInfoBean) {
        // No debug log and no timing here: only report_info fields are copied. With a null bean or
        // report_info, an entity with none of them filled in is still sent.
        WidthHeightNotObtainEntity widthHeightNotObtainEntity = new WidthHeightNotObtainEntity();
        if (adsInfoBean != null && adsInfoBean.report_info != null) {
            // Position and ad type come from report_info itself, not from caller arguments.
            widthHeightNotObtainEntity.ad_position_id = adsInfoBean.report_info.ad_position_id;
            widthHeightNotObtainEntity.ad_join_id = adsInfoBean.report_info.ad_join_id;
            widthHeightNotObtainEntity.ad_type = adsInfoBean.report_info.ad_type;
            widthHeightNotObtainEntity.ad_owner_id = adsInfoBean.report_info.ad_owner_id;
            widthHeightNotObtainEntity.ad_score = adsInfoBean.report_info.ad_score;
            widthHeightNotObtainEntity.ad_cost = adsInfoBean.report_info.ad_cost;
            widthHeightNotObtainEntity.ad_entity_type = adsInfoBean.report_info.ad_entity_type;
        }
        AdDataReporter.collectWidthHeightNotObtain(widthHeightNotObtainEntity);
    }

    /**
     * 上报物料请求
     *
     * @param error_code 当前服务器错误码
     */
    public static void reportMaterial2(String ad_network_id, int position, long startTime, String sale_type,
                                       AdsInfoBean adsInfoBean, int error_code) {
        if (debugEnabled) {
            LogUtils.v(logTag, "reportMaterial() called with: "
                    + "adTag = [" + ad_network_id + "]"
                    + ", position = [" + position + "]"
                    + ", startTime = [" + startTime + "]"
                    + ", uploadSaleType = [" + sale_type + "]"
                    + ", adsInfoBean = [" + adsInfoBean + "]"
                    + ", errorCode = [" + error_code + "]");
        }
        long currentTimeMillis = System.currentTimeMillis();
        MaterialEntity materialEntity = new MaterialEntity();
        materialEntity.ad_network_id = ad_network_id;
        materialEntity.ad_position_id = String.valueOf(position);
        materialEntity.client_use_time = String.valueOf(currentTimeMillis - startTime);
        materialEntity.error_code = error_code;
        materialEntity.launch_type = HotStartupManager.getLaunchType();
        materialEntity.sale_type = sale_type;
        materialEntity.log_time = String.valueOf(currentTimeMillis);
        if (adsInfoBean != null && adsInfoBean.report_info != null) {
            // When report_info is present, its ad_position_id replaces the position set above from
            // the argument; otherwise the stringified argument stays.
            materialEntity.ad_position_id = adsInfoBean.report_info.ad_position_id;
            materialEntity.ad_join_id = adsInfoBean.report_info.ad_join_id;
            materialEntity.ad_owner_id = adsInfoBean.report_info.ad_owner_id;
            materialEntity.ad_score = adsInfoBean.report_info.ad_score;
            materialEntity.ad_cost = adsInfoBean.report_info.ad_cost;
            materialEntity.ad_entity_type = adsInfoBean.report_info.ad_entity_type;
        }
        AdDataReporter.collectMaterial(materialEntity);
    }
}
