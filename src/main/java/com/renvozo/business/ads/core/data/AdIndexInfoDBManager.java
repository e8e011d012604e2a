/*
 * Reads, writes and deletes rows of the ad index cache table through greenDAO, each row keyed by a
 * main key made by joining positionId, date, adId and ideaId as text. Every public method first
 * gets a session via getDaoSession, which asks the BusinessDBManager singleton, and returns null,
 * an empty list or nothing when no session is available. Lookups run on the same DAO: by key, by
 * position and date, by position, date and adId, by ideaId, or over the whole table. Database
 * exceptions are caught and only logged under DEBUG, so to callers a failure looks the same as a
 * missing row.
 */
package com.renvozo.business.ads.core.data;

import org.greenrobot.greendao.query.QueryBuilder;
import android.text.TextUtils;

import com.renvozo.business.ads.core.data.bean.AdIndexInfoDB;
import com.renvozo.business.ads.core.greendao.AdDaoSession;
import com.renvozo.business.ads.core.greendao.AdIndexInfoDBDao;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;


/**
 * AdIndexInfoDBManager :
 * 广告可索引缓存表AdIndexInfo的相关管理类
 */

public class AdIndexInfoDBManager {
    /**
     * Read once from LogUtils.isEnabled; every log call in the class is guarded by it, so no
     * logging or extra logging queries run when it is false.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * 获取adIndexInfo
     *
     * @param positionId
     * @param date
     * @param adId
     * @param ideaId
     * @return 匹配的AdIndexInfoDB
     */
    public static AdIndexInfoDB getAdIndexInfo(int positionId, String date, String adId, String ideaId) {
        // 唯一ID, positionId + date + adId + ideaId
        if (DEBUG) {
            LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfo positionId:" + positionId + " date:" + date + " adId:" + adId + " ideaId:" + ideaId);
        }
        // The date goes through AdDBManager.stripDashes before it becomes part of the key; the
        // position and date queries below do the same before comparing against the date column.
        date = AdDBManager.stripDashes(date);
        // Plain string concatenation with no separator: positionId 7, adId "31" and ideaId "5"
        // give "7" + date + "315"; insertAdIndexInfo builds the stored key in the same order.
        String key = positionId + date + adId + ideaId;
        return getAdIndexInfoByKey(key);
    }

    /**
     * 按主键key获取AdIndexInfo
     *
     * @param key 主键
     * @return 匹配的AdIndexInfoDB
     */
    public static AdIndexInfoDB getAdIndexInfoByKey(String key) {
        if (DEBUG) {
            LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfo key:" + key);
        }
        // A null session means the database could not be opened, and the lookup then reports no
        // row instead of throwing.
        AdDaoSession adDaoSession = getDaoSession();
        if (adDaoSession == null) {
            return null;
        }
        AdIndexInfoDBDao adIndexInfoDBDao = adDaoSession.getIndexInfoDBDao();
        try {
            // greenDAO load finds the row by primary key and returns null when no row has that
            // key.
            AdIndexInfoDB adIndexInfoDB = adIndexInfoDBDao.load(key);
            return adIndexInfoDB;
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfo : key:" + key + " e : " + e.toString());
            }
            return null;
        }
    }

    /**
     * 获取全表的索引信息
     * @return List<AdIndexInfoDB>
     */
    public static List<AdIndexInfoDB> getAllAdIndexInfo() {
        if (DEBUG) {
            LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfoAll");
        }
        AdDaoSession adDaoSession = getDaoSession();
        if (adDaoSession == null) {
            return new ArrayList<>();
        }
        AdIndexInfoDBDao adIndexInfoDBDao = adDaoSession.getIndexInfoDBDao();
        try {
            // No where clause is added, so the query returns every row in the table.
            QueryBuilder<AdIndexInfoDB> queryBuilder = adIndexInfoDBDao.queryBuilder();
            // Under DEBUG the query runs once just to log its size and again for the returned
            // list.
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfoAll lsit.size" + queryBuilder.list().size());
            }
            return queryBuilder.list();
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfoAll e : " + e.toString());
            }
            return new ArrayList<>();
        }
    }

    /**
     * 按广告位和日期获取AdIndexInfo列表
     *
     * @param positionId 广告位ID
     * @param date       参考日期
     * @return 匹配的AdIndexInfoDB
     */
    public static List<AdIndexInfoDB> getAdIndexInfoByPositionAndDate(int positionId, String date) {
        date = AdDBManager.stripDashes(date);
        if (DEBUG) {
            LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfo positionId:" + positionId + " date:" + date);
        }
        AdDaoSession adDaoSession = getDaoSession();
        if (adDaoSession == null) {
            return new ArrayList<>();
        }
        AdIndexInfoDBDao adIndexInfoDBDao = adDaoSession.getIndexInfoDBDao();
        try {
            QueryBuilder<AdIndexInfoDB> queryBuilder = adIndexInfoDBDao.queryBuilder();
            // Both conditions must hold, and the date has already been normalised, so a row
            // matches only if its stored date is in the same form.
            queryBuilder.where(queryBuilder.and(
                    AdIndexInfoDBDao.Properties.positionId.eq(positionId),
                    AdIndexInfoDBDao.Properties.date.eq(date)
            ));
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfo  positionId :" + positionId + " date :" + date + " list.size:" + queryBuilder.list().size());
            }
            return queryBuilder.list();
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfo e : " + e.toString());
            }
            return new ArrayList<>();
        }
    }

    /**
     * 按广告位和日期和ADID获取AdIndexInfo
     *
     * @param positionId
     * @param date
     * @param adId
     * @return List<AdIndexInfoDB>
     */
    public static List<AdIndexInfoDB> getAdIndexInfoByPositionDateAndAdId(int positionId, String date, String adId) {
        date = AdDBManager.stripDashes(date);
        if (DEBUG) {
            LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfo positionId:" + positionId + " date:" + date + " adId:" + adId);
        }
        AdDaoSession adDaoSession = getDaoSession();
        if (adDaoSession == null) {
            return new ArrayList<>();
        }
        AdIndexInfoDBDao adIndexInfoDBDao = adDaoSession.getIndexInfoDBDao();
        try {
            QueryBuilder<AdIndexInfoDB> queryBuilder = adIndexInfoDBDao.queryBuilder();
            // Narrows the position-and-date query to one adId; several rows can still match,
            // because ideaId is the last part of the main key.
            queryBuilder.where(queryBuilder.and(
                    AdIndexInfoDBDao.Properties.positionId.eq(positionId),
                    AdIndexInfoDBDao.Properties.date.eq(date),
                    AdIndexInfoDBDao.Properties.adId.eq(adId)
            ));
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfo positionId :" + positionId + " date :" + date + " adId :" + adId + " list.size:" + queryBuilder.list().size());
            }
            return queryBuilder.list();
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfo e : " + e.toString());
            }
            return new ArrayList<>();
        }
    }

    /**
     * 插入AdIndexInfo
     *
     * @param adIndexInfo
     */
    public static void insertAdIndexInfo(AdIndexInfoDB adIndexInfo) {
        // A null bean is ignored, and nothing is written.
        if (adIndexInfo == null) {
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "insertAdIndexInfo adIndexInfo ====== null");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.log("AdIndexInfoDBManager", "insertAdIndexInfo : mainKey:" + adIndexInfo.getMainKey() + " adIndexInfo.toString:" + adIndexInfo.toString());
        }
        AdDaoSession adDaoSession = getDaoSession();
        if (adDaoSession == null) {
            return;
        }
        // insert adIndexInfo
        AdIndexInfoDBDao adIndexInfoDBDao = adDaoSession.getIndexInfoDBDao();
        // The main key is always rebuilt from the bean's positionId, date, adId and adIdeaId,
        // overwriting any key the caller set; the date is used exactly as stored on the bean.
        adIndexInfo.setMainKey(adIndexInfo.getPositionId() + adIndexInfo.getDate() + adIndexInfo.getAdId() + adIndexInfo.getAdIdeaId());
        try {
            // insertOrReplace overwrites an existing row with the same main key, so inserting the
            // same ad twice updates it instead of failing; the copy is stored, while the caller's
            // bean keeps the key set above.
            adIndexInfoDBDao.insertOrReplace(AdIndexInfoDB.copy(adIndexInfo));
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.log(
                        "AdIndexInfoDBManager",
                        "insertAdIndexInfo : mainKey:"
                                + adIndexInfo.getMainKey()
                                + " adIndexInfo.toString:"
                                + adIndexInfo.toString()
                                + " has exception"
                );
                LogUtils.printStackTrace(e);
            }
        }
    }

    /**
     * 批量删除AdIndexInfoList
     *
     * @param adIndexInfoList 待删除的AdIndexInfoList
     */
    public static void deleteAdIndexInfoList(List<AdIndexInfoDB> adIndexInfoList) {
        // If CollectionUtils.isEmptyList reports a null or empty list, the method only logs and
        // deletes nothing.
        if (CollectionUtils.isEmptyList(adIndexInfoList)) {
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "deleteAdIndexInfo 待删除的 adIndexInfoList   为空");
            }
        } else {
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "deleteAdIndexInfo  list.size  :" + adIndexInfoList.size());
            }
            AdDaoSession adDaoSession = getDaoSession();
            if (adDaoSession == null) {
                return;
            }
            AdIndexInfoDBDao adIndexInfoDBDao = adDaoSession.getIndexInfoDBDao();
            for (AdIndexInfoDB adIndexInfo : adIndexInfoList) {
                // greenDAO deletes by the entity's primary key, so a bean without a main key first
                // gets one built the same way as in insertAdIndexInfo; this also sets the key on
                // the caller's bean.
                if (TextUtils.isEmpty(adIndexInfo.getMainKey())) {
                    adIndexInfo.setMainKey(adIndexInfo.getPositionId() + adIndexInfo.getDate() + adIndexInfo.getAdId() + adIndexInfo.getAdIdeaId());
                }
                // Each delete has its own try, so a failing row is logged and the loop goes on to
                // the rest.
                try {
                    adIndexInfoDBDao.delete(adIndexInfo);
                } catch (Exception e) {
                    if (DEBUG) {
                        LogUtils.log("AdIndexInfoDBManager", "deleteAdIndexInfo : adIndexInfo:" + adIndexInfo + " e : " + e.toString());
                    }
                }
            }
        }
    }

    private static AdDaoSession getDaoSession() {
        // Returns null when BusinessDBManager could not provide a session; every caller in this
        // class checks for that.
        return BusinessDBManager.getInstance().getDaoSession();
    }

    /**
     * 按IdeaId获取AdIndexInfo列表
     *
     * @param ideaId ideaId
     * @return List<AdIndexInfoDB> 索引信息
     */
    public static List<AdIndexInfoDB> getAdIndexInfoByIdeaId(String ideaId) {
        if (DEBUG) {
            LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfoIdeaId ideaId:" + ideaId);
        }
        AdDaoSession adDaoSession = getDaoSession();
        if (adDaoSession == null) {
            return new ArrayList<>();
        }
        AdIndexInfoDBDao adIndexInfoDBDao = adDaoSession.getIndexInfoDBDao();
        try {
            QueryBuilder<AdIndexInfoDB> queryBuilder = adIndexInfoDBDao.queryBuilder();
            // Matches on adIdeaId alone, across all positions and dates.
            queryBuilder.where(
                    AdIndexInfoDBDao.Properties.adIdeaId.eq(ideaId)
            );
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfoIdeaId  ideaId :" + ideaId + " list.size:" + queryBuilder.list().size());
            }
            return queryBuilder.list();
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "getAdIndexInfoIdeaId e : " + e.toString());
            }
            return new ArrayList<>();
        }
    }

    /**
     * 删除AdIndexInfo
     *
     * @param adIndexInfo 待删除的AdIndexInfo
     */
    public static void deleteAdIndexInfo(AdIndexInfoDB adIndexInfo) {
        if (adIndexInfo == null) {
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "deleteAdIndexInfo adIndexInfo ====== null");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.log("AdIndexInfoDBManager", "deleteAdIndexInfo  :" + adIndexInfo.toString());
        }
        AdDaoSession adDaoSession = getDaoSession();
        if (adDaoSession == null) {
            return;
        }
        AdIndexInfoDBDao adIndexInfoDBDao = adDaoSession.getIndexInfoDBDao();
        // Fills the key the same way as in deleteAdIndexInfoList, because the delete finds the row
        // by its main key.
        if (TextUtils.isEmpty(adIndexInfo.getMainKey())) {
            adIndexInfo.setMainKey(adIndexInfo.getPositionId() + adIndexInfo.getDate() + adIndexInfo.getAdId() + adIndexInfo.getAdIdeaId());
        }
        try {
            adIndexInfoDBDao.delete(adIndexInfo);
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.log("AdIndexInfoDBManager", "deleteAdIndexInfo : adIndexInfo:" + adIndexInfo + " e : " + e.toString());
            }
        }
    }
}
