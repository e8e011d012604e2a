/*
 * Static helpers that move ad data between server load responses and the local tables. Load
 * responses become index rows keyed by position, date, ad id and creative (idea) id, and creative
 * payloads are stored as JSON. Those rows are later filtered back into a list of ads that can be
 * shown. List values such as show times and tracking URLs are flattened into single strings by
 * fillIndexInfo and split again by inShowTime and getTrackingList, so the separators on both sides
 * must stay in step. getEligibleAdInfoList also prunes rows as it reads, deleting index rows whose
 * creative is missing, expired or not fully cached.
 */
package com.renvozo.business.ads.core.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvozo.business.ads.core.data.bean.AdDataDB;
import com.renvozo.business.ads.core.data.bean.AdIndexInfoDB;
import com.renvozo.business.ads.core.data.bean.AdPriorityDB;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.bean.preload.AdIdeaIdInfosBean;
import com.renvozo.business.ads.core.data.cache.material.MaterialCacheUtils;
import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdDBManager {

    /**
     * Log messages below are built and written only when this is true.
     */
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * 获取非过期的DB广告信息列表
     *
     * @return 输入为空时返回null
     */
    public static List<AdIndexInfoDB> getEligibleAdInfoList(final List<AdIndexInfoDB> dbAdIndexInfoList) {
        // Null or empty input returns null rather than an empty list, so callers must null-check
        // the result.
        if (CollectionUtils.isEmptyList(dbAdIndexInfoList)) {
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "getEligibleAdInfoList dbAdIndexInfoList is null");
            }
            return null;
        }
        List<AdIndexInfoDB> listNoDeleted = new ArrayList<>(dbAdIndexInfoList.size());
        // Each row takes one of four paths: kept; left out but not deleted (valid creative outside
        // its show window); deleted together with its creative (expired or not cached); or deleted
        // alone (no creative row). Null entries are skipped.
        for (AdIndexInfoDB adIndexInfo : dbAdIndexInfoList) {
            if (adIndexInfo != null) {
                AdDataDB adDataDB = AdDataDBManager.getAdDataByKey(adIndexInfo.getAdIdeaId()); // 通过创意ID，获取该创意对应的广告数据
                if (adDataDB != null) {
                    // Expiry is in seconds and inclusive: with cacheExpires 1000 the creative
                    // still counts at now 1000 and expires at 1001. The stored JSON is parsed
                    // again so the material cache can check that its resources are present, and a
                    // fresh but uncached creative also takes the delete branch.
                    if (adDataDB.getCacheExpires() >= TimeUtils.nowSeconds() && MaterialCacheUtils.isResourcesCached(JsonResolver.fromJson2(adDataDB.getAdData(), AdsInfoBean.class))) { // 该创意没有过期
                        // A row outside its show window is left out of the result but stays in the
                        // database.
                        if (inShowTime(adIndexInfo)) {
                            if (DEBUG) {
                                LogUtils.debug("AdDBManager", "getEligibleAdInfoList 该广告信息对应的创意未过期 add to list"
                                        + "positionId:" + adIndexInfo.getPositionId() + " adId:" + adIndexInfo.getAdId()
                                        + " ideaId:" + adDataDB.getAdIdeaId());
                            }
                            listNoDeleted.add(adIndexInfo);
                        }
                    } else {
                        // Both the index row and its creative row are removed, so a later load has
                        // to fetch them again.
                        AdIndexInfoDBManager.deleteAdIndexInfo(adIndexInfo);
                        AdDataDBManager.deleteAdData(adDataDB);
                        if (DEBUG) {
                            LogUtils.debug("AdDBManager", "getEligibleAdInfoList 该广告信息对应的创意已过期，删除 positionId:"
                                    + adIndexInfo.getPositionId() + " adId:" + adIndexInfo.getAdId()
                                    + " ideaId:" + adDataDB.getAdIdeaId());
                        }
                    }
                } else {
                    // Only the index row is removed here because there is no creative row to
                    // delete.
                    AdIndexInfoDBManager.deleteAdIndexInfo(adIndexInfo);
                    if (DEBUG) {
                        LogUtils.debug("AdDBManager", "getEligibleAdInfoList 该广告信息对应的创意不存在 positionId:"
                                + adIndexInfo.getPositionId() + " adId:" + adIndexInfo.getAdId()
                                + " adIndexInfo.getAdIdeaId():" + adIndexInfo.getAdIdeaId());
                    }
                }
            }
        }
        return listNoDeleted;
    }

    /**
     * 存储load接口返回的广告信息
     * 注意，如果创意ID列表大于1个，则多个创意ID针对一个广告（拆分存储）
     */
    public static void insertAdIndexInfo(final int positionId, final LoadBean loadBean) {
        if (loadBean == null) {
            if (DEBUG) {
                LogUtils.warn("AdDBManager", "loadBean is null!");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("AdDBManager", "insertAdData positionId = " + positionId
                    + " response: ad_sale_type=" + loadBean.ad_sale_type + " ad_id=" + loadBean.ad_id);
        }

        // A null or empty creative list writes no rows at all.
        if (!CollectionUtils.isEmptyList(loadBean.ad_idea_id_infos)) { // 创意ID信息列表非空
            // One instance is reused for every creative: the shared ad fields are set once, then
            // the idea id, show times and tracking strings are overwritten before each insert.
            AdIndexInfoDB adIndexInfoDB = new AdIndexInfoDB();
            adIndexInfoDB.setPositionId(positionId);
            adIndexInfoDB.setDate(loadBean.date);
            adIndexInfoDB.setAdId(loadBean.ad_id);
            adIndexInfoDB.setAdSaleType(loadBean.ad_sale_type);
            adIndexInfoDB.setAdNetworkId(loadBean.ad_network_id);
            for (AdIdeaIdInfosBean adIdeaIdInfo : loadBean.ad_idea_id_infos) {
                if (adIdeaIdInfo == null) {
                    continue;
                }
                adIndexInfoDB.setAdIdeaId(adIdeaIdInfo.ad_idea_id);
                fillIndexInfo(adIdeaIdInfo, adIndexInfoDB); // 从数据信息中填充信息
                AdIndexInfoDBManager.insertAdIndexInfo(adIndexInfoDB);
            }
        }
    }

    /**
     * 将load优先级广告子类型列表存储到DB
     */
    public static void savePriorityToDB(final int positionId, final List<String> priorityList) {
        // A null or empty list returns early and leaves any stored priority untouched.
        if (CollectionUtils.isEmptyList(priorityList)) {
            return;
        }
        AdPriorityDB adPriorityDB = new AdPriorityDB();
        adPriorityDB.setPositionId(positionId);

        // Entries are joined with a trailing comma, e.g. ["a", "b"] becomes "a,b,".
        StringBuilder priorityStrBuild = new StringBuilder();
        for (String priorityTmp : priorityList) {
            priorityStrBuild.append(priorityTmp);
            priorityStrBuild.append(",");
        }

        adPriorityDB.setPriority(priorityStrBuild.toString());
        if (DEBUG) {
            LogUtils.debug("AdDBManager", "savePriorityToDB插入优先级列表 priority:" + adPriorityDB.getPriority()
                    + " positionId = " + positionId);
        }

        AdPriorityDBManager.insertAdPriority(adPriorityDB);
    }

    /**
     * 替换tracking信息，包括：
     * RenderInfoBean.ElementsBean中的click_tracking_url替换为当前传入的click_tracking_url
     * tracking_url也要替换成当前传入的tracking_url
     *
     * @param trackingUrlAll      上报的tracking_url
     * @param clickTrackingUrlAll 上报的click_tracking_url
     */
    public static void replaceTrackingInfo(final AdsInfoBean adsInfoBean,
                                           final String trackingUrlAll,
                                           final String clickTrackingUrlAll) {
        if (DEBUG) {
            LogUtils.debug("AdDBManager", "replaceTrackingInfo trackingUrlAll:" + trackingUrlAll
                    + " clickTrackingUrlAll" + clickTrackingUrlAll);
        }

        if (adsInfoBean == null) {
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "replaceTrackingInfo adData == null");
            }
            return;
        }
        // 替换tracking_url信息
        List<String> trackingUrl = getTrackingList(trackingUrlAll);
        // tracking_url is replaced only when the given string yields at least one URL, and an
        // empty or null string keeps the ad's own list.
        if (!CollectionUtils.isEmptyList(trackingUrl)) {
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "CollectionUtils.isEmpty(trackingUrl) trackingUrl.size():" + trackingUrl.size());
            }
            adsInfoBean.tracking_url = trackingUrl;
        }
        // Click tracking is replaced only when the ad has render elements. The early return below
        // then skips only this part, because tracking_url has already been replaced.
        if (adsInfoBean.render_info != null
                && !CollectionUtils.isEmptyList(adsInfoBean.render_info.elements)) {
            // 遍历rendor_info的元素内容
            List<String> clickTrackingUrl = getTrackingList(clickTrackingUrlAll);
            if (CollectionUtils.isEmptyList(clickTrackingUrl)) {
                if (DEBUG) {
                    LogUtils.debug("AdDBManager", "CollectionUtils.isEmpty(clickTrackingUrl)  ====   true");
                }
                return;
            }
            // Every non-null element receives the same list instance, so a later change to one
            // element's list shows in all of them.
            for (RenderInfoBean.ElementsBean element : adsInfoBean.render_info.elements) {
                if (element != null) {
                    element.click_tracking_url = clickTrackingUrl;
                }
            }
        }
    }

    /**
     * 获取上报链接列表
     */
    private static List<String> getTrackingList(final String urls) {
        if (DEBUG) {
            LogUtils.debug("AdDBManager", "getTrackingList trackingUrl: " + urls);
        }
        List<String> list = new ArrayList<>();
        // Splits on the ", ," separator written by fillIndexInfo, e.g. "a, ,b, ," gives [a, b]
        // because String.split drops trailing empty strings. Null or empty input gives an empty
        // list, not null.
        if (!TextUtils.isEmpty(urls)) {
            Collections.addAll(list, urls.split(", ,"));
        }
        return list;
    }

    /**
     * 存储素材（广告数据）数据信息
     */
    public static void insertAdDataInfo(final AdDataInfosBean adDataInfosBean) {
        if (null != adDataInfosBean) {
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "insertAdDataInfo "
                        + "  ad_idea_id=" + adDataInfosBean.ad_idea_id);
            }
            AdDataDB adDataDB = new AdDataDB();
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "[getVideoDuration] insert ad data = " + adDataInfosBean);
            }
            // The video duration is computed once at insert time and kept in its own column, and
            // getS2sData copies it back into the parsed ad data.
            int duration = MaterialCacheUtils.getVideoDuration(adDataInfosBean.ad_data);
            adDataDB.setVideoDuration(duration);
            // The ad data is kept as Gson JSON and read back by getS2sData and
            // getEligibleAdInfoList.
            adDataDB.setAdData(new Gson().toJson(adDataInfosBean.ad_data));
            adDataDB.setAdIdeaId(adDataInfosBean.ad_idea_id);
            // Expiry comes from the ad data itself, and getEligibleAdInfoList compares it against
            // the current time in seconds.
            adDataDB.setCacheExpires(adDataInfosBean.ad_data.cache_expires);
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "[getVideoDuration] insert adDataDb = " + adDataDB);
            }
            // AdDataDBManager keys the row by the idea id, so a later insert for the same creative
            // replaces it.
            AdDataDBManager.insertAdData(adDataDB);
        }
    }

    /**
     * 将创意信息中的展示时间和上报链接拼接后填入广告索引信息
     */
    public static void fillIndexInfo(final AdIdeaIdInfosBean data,
                                     final AdIndexInfoDB adIndexInfo) {
        // The caller's index object is overwritten in place. data must not be null, but any of its
        // lists may be null or empty, which yields an empty string.
        StringBuilder timeBuilder = new StringBuilder();
        StringBuilder trackingUrlStr = new StringBuilder();
        StringBuilder clickUrlStr = new StringBuilder();

        // Each show time gets a trailing comma, e.g. ["100-200", "300-400"] becomes
        // "100-200,300-400,". inShowTime splits on the comma, and split drops the trailing empty
        // piece.
        if (!CollectionUtils.isEmptyList(data.show_times)) {
            for (String time : data.show_times) {
                timeBuilder.append(time);
                timeBuilder.append(",");
            }
        }
        if (!CollectionUtils.isEmptyList(data.tracking_url)) {
            for (String urls : data.tracking_url) {
                trackingUrlStr.append(urls);
                // URLs are joined with ", ," as the separator, which getTrackingList splits on, so
                // a URL containing that sequence would come back as two entries.
                trackingUrlStr.append(", ,");
            }
        }
        if (!CollectionUtils.isEmptyList(data.click_tracking_url)) {
            for (String url : data.click_tracking_url) {
                clickUrlStr.append(url);
                clickUrlStr.append(", ,");
            }
        }
        adIndexInfo.setShowTime(timeBuilder.toString());
        adIndexInfo.setTrackingUrl(trackingUrlStr.toString());
        adIndexInfo.setClickTrackingUrl(clickUrlStr.toString());
    }

    /**
     * 是否在展示时间段
     */
    public static boolean inShowTime(final AdIndexInfoDB adIndexInfo) {
        // A null row counts as outside every window.
        if (adIndexInfo == null) {
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "inShowTime adIndexInfo ======== null");
            }
            return false;
        }
        String showTimeAll = adIndexInfo.getShowTime();
        if (DEBUG) {
            LogUtils.debug("AdDBManager", "inShowTime  showTimeAll = " + showTimeAll);
        }
        // An empty or null showTime means no window at all, so the ad counts as not in time.
        if (!TextUtils.isEmpty(showTimeAll)) {
            String[] showTimes = showTimeAll.split(",");
            if (!CollectionUtils.isEmptyArray(showTimes)) {
                for (String showtime : showTimes) {
                    String[] showtimeTmp = showtime.split("-");
                    // Each window must be exactly two pieces separated by one dash, so pieces such
                    // as "100" or "1-2-3" are skipped. A piece that is not a valid long throws
                    // NumberFormatException, which is not caught here.
                    if (!CollectionUtils.isEmptyArray(showtimeTmp) && showtimeTmp.length == 2) {
                        long startTime = Long.parseLong(showtimeTmp[0]);
                        long endTime = Long.parseLong(showtimeTmp[1]);
                        long currentTime = TimeUtils.nowSeconds();
                        // Both bounds are exclusive: for window "100-200" the ad is in time at now
                        // 150 but not at 100 or 200. The first matching window returns true.
                        if (startTime < currentTime && endTime > currentTime) {
                            if (DEBUG) {
                                LogUtils.debug("AdDBManager", "inShowTime  当前时间在展示时间内 ==== true");
                            }
                            return true;
                        }
                    }
                }
            }
        }
        if (DEBUG) {
            LogUtils.debug("AdDBManager", "inShowTime 当前时间在展示时间内 ==== false");
        }
        return false;
    }

    /**
     * 替换"-"
     */
    public static String stripDashes(final String str) {
        // Null or empty input is returned unchanged; otherwise every dash is removed, e.g. "a-b-c"
        // becomes "abc". AdDailyDBManager uses this to build its day keys.
        String strTmp = str;
        if (!TextUtils.isEmpty(str)) {
            if (str.contains("-")) {
                strTmp = str.replace("-", "");
            }
        }
        return strTmp;
    }

    /**
     * 存储load2的结果数据
     */
    public static void saveLoad2Db(final int positionId, final LoadBean loadBean) {
        // AdIndexInfoDB中与loadBean.date和loadBean.ad_id相同的集合中，
        // 下列originNotDeleteAdIndexList都是列表中不被删除的index
        if (DEBUG) {
            LogUtils.debug("AdDBManager", "saveLoad2Db position = " + positionId + " response.ad_id = " + loadBean.ad_id);
        }
        // All rows for this position, date and ad id are read before any insert, so this list
        // reflects the state before this response.
        List<AdIndexInfoDB> originAllAdIndexList = AdIndexInfoDBManager.getAdIndexInfoByPositionDateAndAdId(positionId, loadBean.date, loadBean.ad_id);
        AdIndexInfoDB adIndexInfoNew = new AdIndexInfoDB();
        // The daily flag is taken from the first existing row only and carried to every new row.
        // With no existing rows it keeps its default.
        if (!CollectionUtils.isEmptyList(originAllAdIndexList) && originAllAdIndexList.get(0).getIsDailyAd() == 1) {
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "updateDbForLoad2  TYPE_IS_DAILY_AD  positionId:" + positionId + " loadBean.date:" + loadBean.date + " loadBean.ad_id" + loadBean.ad_id);
            }
            adIndexInfoNew.setIsDailyAd(1);
        }

        // Collects existing rows whose idea id also appears in the response. These are kept, and
        // everything else in originAllAdIndexList is deleted at the end.
        List<AdIndexInfoDB> originNotDeleteAdIndexList = new ArrayList<>();

        adIndexInfoNew.setPositionId(positionId);
        adIndexInfoNew.setDate(loadBean.date);
        adIndexInfoNew.setAdId(loadBean.ad_id);
        adIndexInfoNew.setAdSaleType(loadBean.ad_sale_type);
        adIndexInfoNew.setAdNetworkId(loadBean.ad_network_id);
        if (!CollectionUtils.isEmptyList(loadBean.ad_idea_id_infos)) {
            for (AdIdeaIdInfosBean adIdeaIdInfo : loadBean.ad_idea_id_infos) {
                // 存储不删除的AdIndexInfoDB节点
                if (adIdeaIdInfo == null) {
                    continue;
                }
                // This lookup runs before the insert for the same idea id, so it can only find a
                // row saved earlier.
                AdIndexInfoDB infoDB = AdIndexInfoDBManager.getAdIndexInfo(positionId,
                        loadBean.date, loadBean.ad_id, adIdeaIdInfo.ad_idea_id);
                if (infoDB != null) {
                    originNotDeleteAdIndexList.add(infoDB);
                }
                // 存储load2返回的AdIndexInfoDB
                adIndexInfoNew.setAdIdeaId(adIdeaIdInfo.ad_idea_id);
                // As in insertAdIndexInfo, one object is reused and refilled for each creative
                // before it is inserted.
                fillIndexInfo(adIdeaIdInfo, adIndexInfoNew);
                AdIndexInfoDBManager.insertAdIndexInfo(adIndexInfoNew);
            }
        }

        if (DEBUG) {
            LogUtils.debug("AdDBManager", "updateDbForLoad2 originNotDeleteAdIndexList.size ==== " + originNotDeleteAdIndexList.size()
                    + " originAllAdIndexList.size " + originAllAdIndexList.size());
        }

        // 删除没有用的index数据
        originAllAdIndexList.removeAll(originNotDeleteAdIndexList); // 移除集合原有的
        // After removeAll, which matches entries by equals, the remaining rows are those whose
        // idea id no longer appears in the response, and they are deleted.
        AdIndexInfoDBManager.deleteAdIndexInfoList(originAllAdIndexList); // 全部从数据库删除
    }

    /**
     * 通过创意ID判断其所在广告位是否允许4g下预加载素材
     */
    public static boolean isMaterialPreload4GFromeIdeaId(final String adIdeaId) {
        List<AdIndexInfoDB> adIndexInfoDBs = AdIndexInfoDBManager.getAdIndexInfoByIdeaId(adIdeaId);
        if (CollectionUtils.isEmptyList(adIndexInfoDBs)) {
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "isMaterialPreload4GFromeIdeaId根据该创意Id找到的广告信息为空");
            }
            return false;
        }

        // Several index rows can share one creative across positions. The first row whose position
        // allows preloading returns true; if none does, the result is false.
        for (AdIndexInfoDB adIndexInfoDB : adIndexInfoDBs) {
            if (adIndexInfoDB != null
                    && SettingsManager.isMaterialPreloadAllowed(adIndexInfoDB.getPositionId())) { // 该广告位允许4g下载
                if (DEBUG) {
                    LogUtils.debug("AdDBManager", "isMaterialPreload4GFromeIdeaId该创意所在广告位允许4g下载 ======= true");
                }
                return true;
            }
        }
        if (DEBUG) {
            LogUtils.debug("AdDBManager", "isMaterialPreload4GFromeIdeaId该创意所在广告位允许4g下载 ======= false");
        }
        return false;
    }

    /**
     * 获取素材（广告数据）的信息
     */
    public static AdDataInfosBean getS2sData(final String adIdeaId) {
        if (DEBUG) {
            LogUtils.debug("AdDBManager", "getS2sData 解析AdDataDB adIdeaId : " + adIdeaId);
        }

        // Returns null when the creative has no row, when the JSON parses to null, or when parsing
        // throws JsonSyntaxException.
        AdDataDB adData = AdDataDBManager.getAdDataByKey(adIdeaId);
        if (null == adData) {
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "getS2sData adData is null. adIdeaId " + adIdeaId);
            }
            return null;
        }
        try {
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "getS2sData adData is not null 解析AdDataDB adIdeaId " + adIdeaId);
            }
            AdDataInfosBean s2sData = new AdDataInfosBean();
            // Parsed with Gson, which matches the Gson serialization in insertAdDataInfo.
            AdsInfoBean adsInfoBean = new Gson().fromJson(adData.getAdData(), AdsInfoBean.class);
            if (adsInfoBean != null) {
                if (DEBUG) {
                    LogUtils.debug("AdDBManager", "adsInfoBean is not null. adIdeaId " + adIdeaId);
                }
                s2sData.ad_data = adsInfoBean;
                s2sData.ad_idea_id = adData.getAdIdeaId();
                // The duration comes from the column filled at insert time, not from the JSON, and
                // overwrites whatever the parsed ad data held.
                s2sData.ad_data.duration = adData.getVideoDuration();
                return s2sData;
            } else {
                if (DEBUG) {
                    LogUtils.debug("AdDBManager", "adsInfoBean is null. adIdeaId " + adIdeaId);
                }
                return null;
            }
        } catch (JsonSyntaxException e) {
            LogUtils.printStackTrace(e);
            if (DEBUG) {
                LogUtils.debug("AdDBManager", "getS2sData 解析AdDataDB失败adIdeaId " + adIdeaId);
            }
            return null;
        }
    }
}
