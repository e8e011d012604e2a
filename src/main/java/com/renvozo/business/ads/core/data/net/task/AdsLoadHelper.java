/*
 * Stores a LoadBean according to its load step, then starts the material download for each ad
 * entry it carries. downloadMaterial checks the bean and writes it through AdDBManager:
 * insertAdIndexInfo for step 1, saveLoad2Db for step 2. It then calls downloadAdData, which passes
 * every AdDataInfosBean with the same DownloadCallback to MaterialCacheUtils; cacheMaterial does
 * this for a single entry. Results reach the caller only through DownloadCallback, and onFailed
 * carries a negative error type when this class rejects the input.
 */
package com.renvozo.business.ads.core.data.net.task;

import com.renvozo.business.ads.core.data.AdDBManager;
import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.cache.material.MaterialCacheUtils;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 预加载工具类，主要负责预加载流程：
 * 1、根据加载步骤将loadBean压入数据库，
 * 2、下载loadBean数据内的广告素材，
 * 3、通过{@link DownloadCallback}回调素材下载结果
 */

public final class AdsLoadHelper {
    private final static boolean DEBUG = LogUtils.DEBUG;

    /**
     * The same instance is passed to every download started for a bean, so results for different
     * entries arrive on one object and are told apart by their AdDataInfosBean argument.
     */
    public interface DownloadCallback {

        void onSuccess(int position, AdDataInfosBean adDataBean, boolean isLast);

        void onFailed(int position, AdDataInfosBean adDataBean, int errorType);
    }
    /**
     * 根据加载步骤将loadBean入库，然后下载其中的广告素材
     */
    public static void downloadMaterial(final int position, final LoadBean loadBean, int loadStep, final DownloadCallback downloadCallback) {
        if (DEBUG) {
            LogUtils.debug("AdsLoadHelper", "[downloadMaterial] downloadMaterialAndUpdateDbForLoad position : " + position + ", loadStep = " + loadStep + ", loadBean = " + loadBean);
        }
        // Both lists must be non-empty, otherwise onFailed(position, null, -1001) is called. On
        // that path downloadCallback is used without a null check, so it must not be null.
        if (loadBean != null && !CollectionUtils.isEmptyList(loadBean.ad_idea_id_infos) && !CollectionUtils.isEmptyList(loadBean.ad_data_infos)) {
            // 预加载状态检测
            if (loadStep == 1) {
                // 入库预缓存bean
                if (DEBUG) {
                    LogUtils.info("AdsLoadHelper", "[downloadMaterial] downloadMaterialAndUpdateDbForLoad, LoadStep.LOAD_1, position : " + position + ", loadStep = " + loadStep);
                }
                AdDBManager.insertAdIndexInfo(position, loadBean);
            } else if (loadStep == 2) {
                // 入库预缓存bean
                if (DEBUG) {
                    LogUtils.info("AdsLoadHelper", "[downloadMaterial] downloadMaterialAndUpdateDbForLoad, LoadStep.LOAD_2, position : " + position + ", loadStep = " + loadStep);
                }
                AdDBManager.saveLoad2Db(position, loadBean);
            } else {
                if (DEBUG) {
                    LogUtils.warn("AdsLoadHelper", "[downloadMaterial] downloadMaterialAndUpdateDbForLoad, LOAD TYPE ERROR, position : " + position + ", loadStep = " + loadStep);
                }
                // A step other than 1 or 2 returns without storing, downloading or calling the
                // callback, so the caller receives no result at all.
                return;
            }
            if (DEBUG) {
                LogUtils.info("AdsLoadHelper", "[downloadMaterial] downloadMaterialAndUpdateDbForLoad, position : " + position);
            }
            // Reached only after the database write, so for steps 1 and 2 every download starts
            // after the bean is stored.
            downloadAdData(position,loadBean,downloadCallback);
        } else {
            // 预加载的广告数据为空，进行load结果回调
            if (DEBUG) {
                LogUtils.debug("AdsLoadHelper", "downloadMaterial]downloadMaterialAndUpdateDbForLoad adData == null || adData.ad_data == null");
            }
            downloadCallback.onFailed(position,null, -1001);
        }
    }

    /**
     * 逐条下载loadBean内{@link AdDataInfosBean}的广告素材
     *
     */
    public static void downloadAdData(int position, LoadBean loadBean, DownloadCallback downloadCallback) {

        // 循环压入广告的素材
        if (loadBean != null && loadBean.ad_data_infos != null) {
            // An empty list runs zero iterations and calls nothing. Only a null bean or a null
            // list reports onFailed with -1000, and only when a callback was given. Calls from
            // downloadMaterial always have non-empty lists, so that failure can only come from
            // direct callers.
            for (int i = 0; i < loadBean.ad_data_infos.size(); i++) {
                AdDataInfosBean dataBean = loadBean.ad_data_infos.get(i);
                if (DEBUG) {
                    LogUtils.info("AdsLoadHelper", "[downloadMaterial] downloadAdData position : " + position + ", i : " + i+ ", dataBean : " + dataBean);
                }
                MaterialCacheUtils.downloadAdData(position, dataBean, downloadCallback);
            }

        } else {
            // 素材缓存失败回调
            if (downloadCallback != null) {
                if (DEBUG) {
                    LogUtils.info("AdsLoadHelper", "[downloadMaterial] cacheListener.onCacheFailed, position : " + position);
                }
                downloadCallback.onFailed(position, null, -1000);
            }
        }
    }


    /**
     * 缓存单条{@link AdDataInfosBean}的广告素材
     */
    public static void cacheMaterial(int position, AdDataInfosBean adDataInfosBean, DownloadCallback downloadCallback) {
        // Skips the bean checks and the database write, and calls MaterialCacheUtils directly for
        // one entry.
        MaterialCacheUtils.downloadAdData(position, adDataInfosBean, downloadCallback);
    }
}
