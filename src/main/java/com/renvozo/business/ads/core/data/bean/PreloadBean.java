/*
 * Parses a preload response into ad index rows and ad data downloads, and with reload prunes
 * stored rows that the response no longer covers. parseAndSavePreload walks ad_index_infos through
 * parseAdInfo, parseAdIdInfo and parseAdIdeaIdInfo, passing one mutable AdIndexInfoDB per position
 * entry down the levels. Each level overwrites its own fields before the innermost loop inserts
 * one row per idea id. It then walks ad_data_infos to fetch uncached materials and changed ad
 * data. Stored index and data rows are read before any insert, so rows written during this call
 * are never candidates for deletion.
 */
package com.renvozo.business.ads.core.data.bean;

import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.google.gson.Gson;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.data.AdDBManager;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.bean.preload.AdIdInfosBean;
import com.renvozo.business.ads.core.data.bean.preload.AdIdeaIdInfosBean;
import com.renvozo.business.ads.core.data.bean.preload.AdIndexInfoBean;
import com.renvozo.business.ads.core.data.bean.preload.AdInfoBean;
import com.renvozo.business.ads.core.data.AdDataDBManager;
import com.renvozo.business.ads.core.data.cache.material.MaterialCacheUtils;
import com.renvozo.business.ads.core.data.AdIndexInfoDBManager;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预加载 bean
 */
public final class PreloadBean extends BaseBean {
    private static final long serialVersionUID = 5613184262043637363L;
    /**
     * Nested as position entry, then ad_info per date, then ad_id_infos, then ad_idea_id_infos;
     * each leaf idea id becomes one index row.
     */
    public List<AdIndexInfoBean> ad_index_infos;
    /**
     * One entry per creative, looked up by ad_idea_id, carrying its web resources and ad payload.
     */
    public List<AdDataInfosBean> ad_data_infos;

    private static final String TAG = "PreloadBean";

    /**
     * Copies the ad id level fields onto the shared row for each ad id in turn, so a later ad id
     * overwrites the earlier one's values before its own idea ids are inserted. A null bean or an
     * empty list inserts nothing for this date.
     */
    private static void parseAdIdInfo(AdInfoBean adInfoBean, AdIndexInfoDB indexInfoDB, List<AdIndexInfoDB> originNotDeleteAdIndexList) {
        if (adInfoBean == null || CollectionUtils.isEmptyList(adInfoBean.ad_id_infos)) {
            if (DEBUG) {
                LogUtils.debug(TAG, "parseAdIdInfo adInfoBean.ad_id_infos  ===== isEmpty");
            }
            return;
        }

        for (AdIdInfosBean adIdInfosBean : adInfoBean.ad_id_infos) {
            indexInfoDB.setAdId(adIdInfosBean.ad_id);
            indexInfoDB.setIsDailyAd(adIdInfosBean.is_daily_ad);
            indexInfoDB.setAdSaleType(adIdInfosBean.ad_sale_type);
            indexInfoDB.setAdNetworkId(adIdInfosBean.ad_network_id);

            parseAdIdeaIdInfo(adIdInfosBean, indexInfoDB, originNotDeleteAdIndexList);
        }
    }

    /**
     * Inserts one index row per idea id, passing the same indexInfoDB instance each time with its
     * idea id and filled fields overwritten. When the keep list is given (reload), a stored row
     * with the same position, date, ad id and idea id is looked up first and recorded, so the
     * later prune spares it.
     */
    private static void parseAdIdeaIdInfo(AdIdInfosBean adIdInfosBean, AdIndexInfoDB indexInfoDB, List<AdIndexInfoDB> originNotDeleteAdIndexList) {
        if (adIdInfosBean == null || CollectionUtils.isEmptyList(adIdInfosBean.ad_idea_id_infos)) {
            if (DEBUG) {
                LogUtils.debug(TAG, "parseAdIdeaIdInfo adIdInfosBean.ad_idea_id_infos  ===== isEmpty");
            }
            return;
        }

        for (AdIdeaIdInfosBean adIdeaIdInfosBean : adIdInfosBean.ad_idea_id_infos) {
            if (originNotDeleteAdIndexList != null) {
                // Runs before this iteration's insert, keyed by the position, date and ad id
                // already set by the outer levels plus this idea id.
                AdIndexInfoDB adIndexInfoDB = AdIndexInfoDBManager.getAdIndexInfo(
                        indexInfoDB.getPositionId(), indexInfoDB.getDate(), indexInfoDB.getAdId(), adIdeaIdInfosBean.ad_idea_id);
                if (adIndexInfoDB != null) {
                    originNotDeleteAdIndexList.add(adIndexInfoDB);
                }
            }

            indexInfoDB.setAdIdeaId(adIdeaIdInfosBean.ad_idea_id);
            AdDBManager.fillIndexInfo(adIdeaIdInfosBean, indexInfoDB);
            AdIndexInfoDBManager.insertAdIndexInfo(indexInfoDB);
        }
    }

    /**
     * Sets date and position on the shared row for each ad_info entry before descending; a null
     * bean or an empty ad_info list adds no rows.
     */
    private static void parseAdInfo(AdIndexInfoBean adIndexInfoBean, AdIndexInfoDB indexInfoDB, List<AdIndexInfoDB> originNotDeleteAdIndexList) {
        if (adIndexInfoBean == null || CollectionUtils.isEmptyList(adIndexInfoBean.ad_info)) {
            if (DEBUG) {
                LogUtils.debug(TAG, "parseAdInfo adIndexInfoBean.ad_info  ===== isEmpty");
            }
            return;
        }

        for (AdInfoBean adInfoBean : adIndexInfoBean.ad_info) {
            indexInfoDB.setDate(adInfoBean.date);
            indexInfoDB.setPositionId(adIndexInfoBean.positionid);
            parseAdIdInfo(adInfoBean, indexInfoDB, originNotDeleteAdIndexList);
        }
    }

    /**
     * 解析接口返回的数据，并进行本地化存储
     *
     * @param response 接口返回数据
     * @param reload   为 true 时删除本次未返回的旧索引和旧数据
     */
    public static void parseAndSavePreload(String response, boolean reload) {
        if (DEBUG) {
            LogUtils.debug(TAG, "parseAndSavePreload response：" + response);
        }
        // When the resolver yields null, this returns before any read, insert or delete, so an
        // unparsable response never prunes stored data, even with reload.
        PreloadBean preloadBean = JsonResolver.fromJson2(response, PreloadBean.class);
        if (preloadBean == null) {
            if (DEBUG) {
                LogUtils.debug(TAG, "parseAndSavePreload preloadBean ========= null");
            }
            return;
        }

        // reload 为 true 时记录仍然保留的旧索引和旧数据，其余的在解析后删除
        List<AdIndexInfoDB> originAllAdIndexList = AdIndexInfoDBManager.getAllAdIndexInfo();
        List<AdDataDB> originAllAdDataList = AdDataDBManager.getAdDataAll();
        // Keep lists exist only for reload. A null list disables the lookup in parseAdIdeaIdInfo,
        // and the add for stored data below is guarded by reload.
        List<AdIndexInfoDB> originNotDeleteAdIndexList = reload ? new ArrayList<AdIndexInfoDB>() : null;
        List<AdDataDB> originNotDeleteAdDataList = reload ? new ArrayList<AdDataDB>() : null;

        if (DEBUG) {
            LogUtils.debug(TAG, "parseAndSavePreload preloadBean:" + preloadBean.toString());
        }
        List<AdDataInfosBean> infosBeanLis = preloadBean.ad_data_infos;
        List<AdIndexInfoBean> indexInfoBeanList = preloadBean.ad_index_infos;

        /** 解析获取广告索引信息 */
        if (!CollectionUtils.isEmptyList(indexInfoBeanList)) {
            if (DEBUG) {
                LogUtils.debug(TAG, "indexInfoBeanList indexInfoBeanList.size()：" + indexInfoBeanList.size());
            }
            for (AdIndexInfoBean adIndexInfoBean : indexInfoBeanList) {
                // A fresh row per position entry, shared by all of its nested levels.
                AdIndexInfoDB indexInfoDB = new AdIndexInfoDB();
                parseAdInfo(adIndexInfoBean, indexInfoDB, originNotDeleteAdIndexList);
            }
        }

        /** 解析获取广告数据信息 */
        if (!CollectionUtils.isEmptyList(infosBeanLis)) {
            if (DEBUG) {
                LogUtils.debug(TAG, "infosBeanLis infosBeanList.size()：" + infosBeanLis.size());
            }
            String currentNetType = NetUtils.getNetworkType(AdsGlobalConfig.getContext(), "4G");
            for (AdDataInfosBean infosBean : infosBeanLis) {
                if (infosBean != null) {
                    // Looked up before the 4G check, so a stored creative is marked as kept even
                    // when its downloads are skipped below.
                    AdDataDB dataDB = AdDataDBManager.getAdDataByKey(infosBean.ad_idea_id);
                    if (reload && dataDB != null) {
                        originNotDeleteAdDataList.add(dataDB);
                    }
                    // 4G 网络下判断该创意是否允许预加载素材
                    if (currentNetType.equalsIgnoreCase("4G")) {
                        if (DEBUG) {
                            LogUtils.debug(TAG, "[PreloadTest] Current net is 4G");
                        }
                        // Skipping here leaves both the material and the ad data download undone
                        // for this creative; any stored row still survives the prune because it
                        // was recorded above.
                        if (!AdDBManager.isMaterialPreload4GFromeIdeaId(infosBean.ad_idea_id)) {
                            if (DEBUG) {
                                LogUtils.debug(TAG, "[PreloadTest] Current net is 4G and not support preload, abort download material list for ad_idea_id = " + infosBean.ad_idea_id);
                            }
                            continue;
                        }
                    }

                    // Only resources reported as not yet cached are downloaded; an empty result
                    // skips the download call.
                    List webResourceList = MaterialCacheUtils.getNotCachedWebResource(infosBean.webresource);
                    if (DEBUG) {
                        LogUtils.debug(TAG, "webResource = " + webResourceList);
                    }
                    if (!CollectionUtils.isEmptyList(webResourceList)) {
                        MaterialCacheUtils.downloadNativeMaterial(webResourceList);
                    }
                    // The stored ad data string is compared with the Gson serialization of the new
                    // ad_data, and only an exact string match skips the download. A missing stored
                    // row or null stored data always downloads.
                    if (dataDB != null && dataDB.getAdData() != null && dataDB.getAdData().equals(new Gson().toJson(infosBean.ad_data))) {
                        if (DEBUG) {
                            LogUtils.debug(TAG, "parseAndSavePreload 该创意Id对应的数据已存在，不需要重复下载");
                        }
                    } else {
                        MaterialCacheUtils.downloadAdDataBean(infosBean);
                    }
                }
            }
        }

        // Stored index rows read at the start, minus those recorded as kept, are deleted;
        // removeAll relies on the rows' equals. For example, 5 stored rows and 2 kept leaves 3 to
        // delete, and when nothing was kept every previously stored row is deleted.
        if (reload && !CollectionUtils.isEmptyList(originAllAdIndexList)) {
            if (DEBUG) {
                LogUtils.debug(TAG, "parseAndSavePreload originAllAdIndexList.size ==== " + originAllAdIndexList.size());
            }
            if (!CollectionUtils.isEmptyList(originNotDeleteAdIndexList)) {
                if (DEBUG) {
                    LogUtils.debug(TAG, "parseAndSavePreload originNotDeleteAdIndexList.size ==== " + originNotDeleteAdIndexList.size());
                }
                originAllAdIndexList.removeAll(originNotDeleteAdIndexList);
            }
            AdIndexInfoDBManager.deleteAdIndexInfoList(originAllAdIndexList);
        }

        // Same prune for ad data: stored rows whose idea id did not appear in ad_data_infos are
        // deleted. With reload, an empty or missing ad_data_infos deletes every stored row.
        if (reload && !CollectionUtils.isEmptyList(originAllAdDataList)) {
            if (DEBUG) {
                LogUtils.debug(TAG, "parseAndSavePreload originAllAdDataList.size ==== " + originAllAdDataList.size());
            }
            if (!CollectionUtils.isEmptyList(originNotDeleteAdDataList)) {
                if (DEBUG) {
                    LogUtils.debug(TAG, "parseAndSavePreload originNotDeleteAdDataList.size ==== " + originNotDeleteAdDataList.size());
                }
                originAllAdDataList.removeAll(originNotDeleteAdDataList);
            }
            AdDataDBManager.deleteAdDataList(originAllAdDataList);
        }
    }

}
