/*
 * Is the hand-off point from the entity builders to AnalyticsDispatcher. Each public method logs
 * its entity when debugging is on, fills city, country and province from the stored settings
 * region, then passes the entity to the dispatcher callback for its type. Pre-impression, click,
 * impression, launch, PV and ad pre-impression events come in through overloads of report.
 * Server-side events come in through collect methods named after their type. Every call goes
 * through attachRegionAndFlush first, so the dispatcher's onFinish runs before the type-specific
 * callback each time.
 */
package com.renvozo.business.ads.core.data.report;

import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.analytics.AnalyticsDispatcher;
import com.renvozo.business.ads.analytics.common.entities.BaseEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.AdPreImpressionEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ClickEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.LaunchEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.PVEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.PreImpressionEntity;
import com.renvozo.business.ads.analytics.common.entities.server.DamageIdeaEntity;
import com.renvozo.business.ads.analytics.common.entities.server.DspEntity;
import com.renvozo.business.ads.analytics.common.entities.server.InstallPackageEntity;
import com.renvozo.business.ads.analytics.common.entities.server.LoadEntity;
import com.renvozo.business.ads.analytics.common.entities.server.MaterialEntity;
import com.renvozo.business.ads.analytics.common.entities.server.PreloadEntity;
import com.renvozo.business.ads.analytics.common.entities.server.SettingEntity;
import com.renvozo.business.ads.analytics.common.entities.server.WidthHeightNotObtainEntity;
import com.renvozo.business.ads.core.data.bean.SettingsBean;
import com.renvozo.business.ads.core.utils.LogUtils;

public class AdDataReporter {
    /**
     * Protected, so subclasses and this package share the same debug switch.
     */
    protected static final boolean debugEnabled = LogUtils.DEBUG;

    /**
     * 填充地区信息后通知分发器
     */
    static void attachRegionAndFlush(BaseEntity baseEntity) {
        // Package-private, so outside code reaches it only through the public report and collect
        // methods. When SettingsManager has no region, the three location fields are left as they
        // were rather than cleared.
        SettingsBean.RegionBean regionBean = SettingsManager.getRegion();
        if (regionBean != null) {
            baseEntity.city = regionBean.getCity();
            baseEntity.country = regionBean.getCountry();
            baseEntity.province = regionBean.getProvince();
        }
        // Runs on every report, before the caller's type-specific dispatcher method, because each
        // public method calls this method first and its on callback second.
        AnalyticsDispatcher.getInstance().onFinish();
    }

    /**
     * 上报广告预曝光
     */
    public static void report(AdPreImpressionEntity adPreImpressionEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "adPreImp() called with: entity = [" + adPreImpressionEntity + "]");
        }

        // The entity is changed in place, so the caller's object also carries the region fields
        // after this call.
        attachRegionAndFlush(adPreImpressionEntity);
        AnalyticsDispatcher.getInstance().onAdPreImpression(adPreImpressionEntity);
    }

    /**
     * 上报广告点击
     */
    public static void report(ClickEntity clickEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "click() called with: entity = [" + clickEntity + "]");
        }

        attachRegionAndFlush(clickEntity);
        AnalyticsDispatcher.getInstance().onClick(clickEntity);
    }

    /**
     * 上报广告曝光
     */
    public static void report(ImpressionEntity impressionEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "imp() called with: entity = [" + impressionEntity + "]");
        }

        attachRegionAndFlush(impressionEntity);
        AnalyticsDispatcher.getInstance().onImpression(impressionEntity);
    }

    /**
     * 上报启动
     */
    public static void report(LaunchEntity launchEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "launch() called with: entity = [" + launchEntity + "]");
        }

        // Launch events take the same path, so they also trigger onFinish before onLaunch.
        attachRegionAndFlush(launchEntity);
        AnalyticsDispatcher.getInstance().onLaunch(launchEntity);
    }

    /**
     * 统计PV
     */
    public static void report(PVEntity pvEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "pv() called with: entity = [" + pvEntity + "]");
        }

        attachRegionAndFlush(pvEntity);
        AnalyticsDispatcher.getInstance().onPV(pvEntity);
    }

    /**
     * 上报预曝光
     */
    public static void report(PreImpressionEntity preImpressionEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "preImp() called with: entity = [" + preImpressionEntity + "]");
        }

        attachRegionAndFlush(preImpressionEntity);
        AnalyticsDispatcher.getInstance().onPreImpression(preImpressionEntity);
    }

    /**
     * 上报物料破图
     */
    public static void collectDamageIdea(DamageIdeaEntity damageIdeaEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "damageIdea() called with: entity = [" + damageIdeaEntity + "]");
        }

        // Server-side entities get the same region fill as the others, since each is passed as a
        // BaseEntity.
        attachRegionAndFlush(damageIdeaEntity);
        AnalyticsDispatcher.getInstance().onDamageIdea(damageIdeaEntity);
    }

    /**
     * 上报dsp
     */
    public static void collectDsp(DspEntity dspEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "dsp() called with: entity = [" + dspEntity + "]");
        }

        // Both DspEntity and LoadEntity come from the same AdAnalytics builders, split by the
        // action type.
        attachRegionAndFlush(dspEntity);
        AnalyticsDispatcher.getInstance().onDsp(dspEntity);
    }

    /**
     * 上报安装包
     */
    public static void collectInstallPackage(InstallPackageEntity installPackageEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "installPackage() called with: entity = [" + installPackageEntity + "]");
        }

        // The installed-package list travels with the region fields like any other report.
        attachRegionAndFlush(installPackageEntity);
        AnalyticsDispatcher.getInstance().onInstallPackage(installPackageEntity);
    }

    /**
     * 上报load
     */
    public static void collectLoad(LoadEntity loadEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "load() called with: entity = [" + loadEntity + "]");
        }

        attachRegionAndFlush(loadEntity);
        AnalyticsDispatcher.getInstance().onLoad(loadEntity);
    }

    /**
     * 上报material
     */
    public static void collectMaterial(MaterialEntity materialEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "material() called with: entity = [" + materialEntity + "]");
        }

        attachRegionAndFlush(materialEntity);
        AnalyticsDispatcher.getInstance().onMaterial(materialEntity);
    }

    /**
     * 上报preload
     */
    public static void collectPreload(PreloadEntity preloadEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "preload() called with: entity = [" + preloadEntity + "]");
        }

        attachRegionAndFlush(preloadEntity);
        AnalyticsDispatcher.getInstance().onPreload(preloadEntity);
    }

    /**
     * 上报setting的数据
     */
    public static void collectSetting(SettingEntity settingEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "setting() called with: entity = [" + settingEntity + "]");
        }

        attachRegionAndFlush(settingEntity);
        AnalyticsDispatcher.getInstance().onSetting(settingEntity);
    }

    /**
     * 上报widthHeightNotObtain的数据
     */
    public static void collectWidthHeightNotObtain(WidthHeightNotObtainEntity widthHeightNotObtainEntity) {
        if (debugEnabled) {
            LogUtils.v("ReportCollector", "widthHeightNotObtain() called with: entity = [" + widthHeightNotObtainEntity + "]");
        }

        attachRegionAndFlush(widthHeightNotObtainEntity);
        AnalyticsDispatcher.getInstance().onWidthHeightNotObtain(widthHeightNotObtainEntity);
    }
}
