/*
 * Base receiver for analytics entities, with one hook per entity kind from the bigdata and server
 * entity packages plus a final onFinish. Every hook has an empty body, so a subclass overrides
 * only the kinds it handles; entities it does not override are silently ignored. The class is
 * abstract even though it declares no abstract methods, so it can only be used through a subclass.
 */
package com.renvozo.business.ads.analytics.common;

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

/**
 * 各类统计实体的处理回调，子类按需覆写.
 */
public abstract class EntityCallback {

    /**
     * PV实体的处理回调
     *
     * @param entity PV实体信息
     */
    public void onPV(PVEntity entity) {
    }

    /**
     * 广告曝光前置埋点实体的处理回调
     *
     * @param entity 广告曝光前置埋点实体信息
     */
    public void onAdPreImpression(AdPreImpressionEntity entity) {
    }

    /**
     * 前置曝光实体的处理回调
     */
    public void onPreImpression(PreImpressionEntity entity) {
    }

    /**
     * 曝光实体的处理回调
     *
     * @param entity 曝光实体信息
     */
    public void onImpression(ImpressionEntity entity) {
    }


    /**
     * 点击实体的处理回调
     *
     * @param entity 点击实体信息
     */
    public void onClick(ClickEntity entity) {
    }

    /**
     * Launch实体的处理回调
     *
     * @param entity Launch实体信息
     */
    public void onLaunch(LaunchEntity entity) {
    }

    /**
     * 物料实体的处理回调
     *
     * @param entity 物料实体
     */
    public void onMaterial(MaterialEntity entity) {
    }

    /**
     * Hook for a LoadEntity; the default ignores it.
     */
    public void onLoad(LoadEntity entity) {

    }

    /**
     * Hook for a DamageIdeaEntity; the default ignores it.
     */
    public void onDamageIdea(DamageIdeaEntity entity) {

    }

    /**
     * Hook for a SettingEntity; the default ignores it.
     */
    public void onSetting(SettingEntity entity) {

    }

    /**
     * 机型宽高没有获取成功的处理逻辑回调
     *
     * @param entity 宽高信息实体
     */
    public void onWidthHeightNotObtain(WidthHeightNotObtainEntity entity) {

    }

    /**
     * 安装包数据回调
     */
    public void onInstallPackage(InstallPackageEntity entity) {

    }

    /**
     * Hook for a DspEntity; the default ignores it.
     */
    public void onDsp(DspEntity entity) {

    }

    /**
     * 预加载实体的处理回调
     *
     * @param entity 预加载实体信息
     */
    public void onPreload(PreloadEntity entity) {

    }

    /**
     * 所有数据处理完成之后的回调，子类可以在该回调中进行结束的提示
     */
    public void onFinish() {

    }

}
