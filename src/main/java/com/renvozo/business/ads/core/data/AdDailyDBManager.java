/*
 * Reads and writes per-day ad records through the greenDAO session held by BusinessDBManager. Each
 * record is keyed by the position id followed by the date with its dashes removed, so reads and
 * writes agree on one key per position and day.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.data.bean.AdDailyDB;
import com.renvozo.business.ads.core.greendao.AdDailyDBDao;
import com.renvozo.business.ads.core.greendao.AdDaoSession;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * DB 管理类
 */

public class AdDailyDBManager {

    /**
     * Debug log lines below are built only when this is true.
     */
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * 通过广告位id和数据日期获取指定广告位上日期单数据
     */
    public static AdDailyDB getAdDailyByPositionDate(final int positionId, final String date) {
        String dateTmp = AdDBManager.stripDashes(date);
        if (DEBUG) {
            LogUtils.debug("AdDailyDBManager", "getAdDaily positionId:" + positionId
                    + " date:" + dateTmp);
        }
        // Plain string concatenation, e.g. position 7 and date "1-2" give key "712". insertAdDaily
        // builds the same key, so both sides must go through stripDashes.
        final String adDailyKey = positionId + dateTmp;
        return getAdDailyByKey(adDailyKey);
    }

    /**
     * 通过key获取GreenDao中的对象
     */
    public static AdDailyDB getAdDailyByKey(final String key) {
        if (DEBUG) {
            LogUtils.debug("AdDailyDBManager", "getAdDaily key:" + key);
        }
        AdDaoSession daoSession = getDaoSession();
        // Having no session yields null, the same result as a missing row.
        if (daoSession == null) {
            return null;
        }
        try {
            AdDailyDBDao dao = daoSession.getAdDailyDBDao();
            // greenDAO load returns null when no row has this key, and any exception is logged and
            // also turns into null.
            return dao.load(key);
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.debug("AdDailyDBManager", "getAdDailyAll key" + key + " exception " + e.toString());
            }
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /**
     * 获取DaoSession
     */
    private static AdDaoSession getDaoSession() {
        BusinessDBManager businessDBManager = BusinessDBManager.getInstance();
        return businessDBManager.getDaoSession();
    }

    /**
     * 插入广告日期数据
     */
    public static void insertAdDaily(final AdDailyDB adDailyDB) {
        if (adDailyDB == null) {
            if (DEBUG) {
                LogUtils.debug("AdDailyDBManager", "insertAdDaily adDailyDB ====== null");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("AdDailyDBManager", "insertAdDaily : mainKey:" + adDailyDB.getMainKey() + " adDailyDB.toString:" + adDailyDB.toString());
        }
        AdDaoSession daoSession = getDaoSession();
        if (daoSession == null) {
            return;
        }
        AdDailyDBDao dao = daoSession.getAdDailyDBDao();
        // The key is built from the date with dashes stripped, matching
        // getAdDailyByPositionDate.
        final String key = adDailyDB.getPositionId() + AdDBManager.stripDashes(adDailyDB.getDate());
        // The key is stored on the caller's object as well as on the copy that is written.
        adDailyDB.setMainKey(key);
        try {
            AdDailyDB adDailyDBTmp = AdDailyDB.copy(adDailyDB);
            // insertOrReplace overwrites an existing row with the same key, so one record is kept
            // per position and day. Failures are logged and swallowed.
            dao.insertOrReplace(adDailyDBTmp);
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.debug("AdDailyDBManager", "insertAdDaily AdDailyDB insert exception mainKey " + key + " adDailyDB " + adDailyDB.toString());
            }
            if (DEBUG) {
                LogUtils.debug("AdDailyDBManager", "insertAdDaily Exception mainKey " + key + " exception " + e.toString());
            }
            // 打印异常
            LogUtils.printStackTrace(e);
        }
    }
}
