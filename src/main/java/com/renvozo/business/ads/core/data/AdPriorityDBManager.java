/*
 * Stores and reads one cached priority row per ad position through greenDAO, keyed by the position
 * id as a string. insertAdPriority writes the row with insertOrReplace, getAdPriority and
 * getAdPriorityByKey load it, and getPriorityArray splits its comma-separated priority text into
 * an array. Sessions come from the BusinessDBManager singleton; when none is available, reads
 * return null and writes are skipped.
 */
package com.renvozo.business.ads.core.data;

import android.text.TextUtils;

import com.renvozo.business.ads.core.data.bean.AdPriorityDB;
import com.renvozo.business.ads.core.greendao.AdDaoSession;
import com.renvozo.business.ads.core.greendao.AdPriorityDBDao;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * AdPriorityDBManager : adPriority 缓存的操作方法
 */

public class AdPriorityDBManager {

    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * getAdPriorityByKey 从 GreenDao 中获取 AdPriority
     *
     * @param key 广告位
     * @return 返回 AdPriority
     */
    public static AdPriorityDB getAdPriorityByKey(String key) {
        if (DEBUG) {
            LogUtils.log("AdPriorityDBManager", "getAdPriorityKey  key :" + key);
        }
        AdDaoSession adDaoSession = getDaoSession();
        if (adDaoSession == null) {
            return null;
        }

        AdPriorityDBDao adPriorityDBDao = adDaoSession.getAdPriorityDBDao();
        try {
            // load looks up the row by primary key and returns null if none exists; other
            // exceptions are caught below and also give null.
            AdPriorityDB adPriority = adPriorityDBDao.load(key);
            return adPriority;
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.log("AdPriorityDBManager", "getAdPriorityKey key " + key + " Exception " + e.toString());
            }
            return null;
        }
    }

    private static AdDaoSession getDaoSession() {
        return BusinessDBManager.getInstance().getDaoSession();
    }

    /**
     * 插入 AdPriority
     *
     * @param adPriorityDB
     *
     */
    public static void insertAdPriority(AdPriorityDB adPriorityDB) {
        if (adPriorityDB == null) {
            if (DEBUG) {
                LogUtils.log("AdPriorityDBManager", "insertAdPriority adPriorityDB ====== null");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.log("AdPriorityDBManager", "insertAdPriority : mainKey:" + adPriorityDB.getMainKey() + " adPriorityDB.toString:" + adPriorityDB.toString());
        }
        AdDaoSession adDaoSession = getDaoSession();
        if (adDaoSession == null) {
            return;
        }

        // Priority数据库
        AdPriorityDBDao adPriorityDBDao = adDaoSession.getAdPriorityDBDao();

        // The main key is just the positionId as decimal text, so 12 becomes "12", overwriting any
        // key the bean carried; getAdPriority looks rows up with the same form.
        adPriorityDB.setMainKey(adPriorityDB.getPositionId() + "");

        try {
            // Replaces any existing priority for the same position; the copy is stored, while the
            // caller's bean keeps the key set above.
            adPriorityDBDao.insertOrReplace(AdPriorityDB.copy(adPriorityDB));
        } catch (Exception e) {
            // The stack trace is printed whether or not DEBUG is set.
            e.printStackTrace();
            if (DEBUG) {
                LogUtils.log("AdPriorityDBManager", "insertAdPriority Exception " + e.toString());
            }
        }
    }

    /**
     * 获取缓存的顺序，没有缓存返回空数组
     *
     * @param adPositionId 广告位类型
     * @return 缓存的顺序
     */
    public static String[] getPriorityArray(int adPositionId) {
        AdPriorityDB adPriorityCache = getAdPriority(adPositionId);
        String[] resultPriority;
        // A missing row and an empty priority string both give a zero-length array, so callers
        // never receive null.
        if (adPriorityCache != null) {
            String priority = adPriorityCache.getPriority();
            if (!TextUtils.isEmpty(priority)) {
                // "3,1,2" gives {"3","1","2"}; String.split drops trailing empty strings, so
                // "3,1," gives {"3","1"}, but empty entries between commas are kept.
                resultPriority = priority.split(",");
            } else {
                if (DEBUG) {
                    LogUtils.d("AdPriorityDBManager", "getAdPriorityArr no cached priority positionId : " + adPositionId);
                }
                resultPriority = new String[0];
            }
        } else {
            if (DEBUG) {
                LogUtils.d("AdPriorityDBManager", "getAdPriorityArr no cached priority positionId : " + adPositionId);
            }
            resultPriority = new String[0];
        }

        return resultPriority;
    }

    /**
     * 获取本地优先级缓存
     *
     * @param adPositionId
     * @return AdPriorityDB
     */
    public static AdPriorityDB getAdPriority(int adPositionId) {
        if (DEBUG) {
            LogUtils.log("AdPriorityDBManager", "getAdPriority  positionId :" + adPositionId);
        }
        return AdPriorityDBManager.getAdPriorityByKey(adPositionId + "");
    }
}
