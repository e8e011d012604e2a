/*
 * Wraps the greenDAO table of creative payloads, in which each row's primary key is its ad idea
 * id. Lookups, bulk reads, inserts and deletes each fetch the session from BusinessDBManager and
 * catch database exceptions. The exceptions are logged only in debug mode, so callers see null, an
 * empty list or a silent no-op instead of an error.
 */
package com.renvozo.business.ads.core.data;

import android.text.TextUtils;

import com.renvozo.business.ads.core.data.bean.AdDataDB;
import com.renvozo.business.ads.core.greendao.AdDataDBDao;
import com.renvozo.business.ads.core.greendao.AdDaoSession;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * DB 管理类
 */

public class AdDataDBManager {

    /**
     * Debug log lines below are built only when this is true.
     */
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * 通过key获取GreenDao中的对象
     */
    public static AdDataDB getAdDataByKey(final String key) {
        if (DEBUG) {
            LogUtils.debug("AdDataDBManager", "[getVideoDuration] getAdDataKey key:" + key);
        }
        // Returns null in three cases: no session, no row for the key, or an exception from load.
        // Callers cannot tell these cases apart.
        AdDaoSession daoSession = getDaoSession();
        AdDataDB adDataDB = null;
        if (daoSession != null) {
            AdDataDBDao dao = daoSession.getAdDataDBDao();
            try {
                adDataDB = dao.load(key);
                if (DEBUG) {
                    LogUtils.debug("AdDataDBManager", "[getVideoDuration] getAdDataKey key:" + key + ", adDataDB = " + adDataDB);
                }
                return adDataDB;
            } catch (Exception e) {
                if (DEBUG) {
                    LogUtils.debug("AdDataDBManager", "getAdDataKey key " + key + " e " + e.toString());
                }
            }
        }
        return null;
    }

    /**
     * 获取所有广告数据AdDataDB
     *
     * @return 返回数据库中所有的数据
     */
    public static List<AdDataDB> getAdDataAll() {
        if (DEBUG) {
            LogUtils.debug("AdDataDBManager", "getAdDataAll");
        }
        AdDaoSession daoSession = getDaoSession();
        // Without a session the result is an empty list, but a failing loadAll returns null, so
        // callers must handle both.
        if (daoSession == null) {
            return new ArrayList<>();
        }
        AdDataDBDao dao = daoSession.getAdDataDBDao();
        try {
            return dao.loadAll();
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.debug("AdDataDBManager", "getAdDataAll e " + e.toString());
            }
        }

        return null;
    }

    /**
     * 获取DaoSession
     */
    private static AdDaoSession getDaoSession() {
        BusinessDBManager businessDBManager = BusinessDBManager.getInstance();
        return businessDBManager.getDaoSession();
    }

    /**
     * 插入广告数据
     */
    public static void insertAdData(AdDataDB adDataDB) {
        if (adDataDB == null) {
            if (DEBUG) {
                LogUtils.debug("AdDataDBManager", "insertAdData adDataDB ====== null");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("AdDataDBManager", "insertAdData : mainKey:" + adDataDB.getMainKey() + " adDataDB.toString:" + adDataDB.toString());
        }
        AdDaoSession daoSession = getDaoSession();
        if (daoSession == null) {
            return;
        }

        AdDataDBDao dao = daoSession.getAdDataDBDao();
        // The key is always set from the idea id before writing. This lets getAdDataByKey and
        // getAdData find the row by idea id, and it means any previous row for that creative is
        // replaced.
        adDataDB.setMainKey(adDataDB.getAdIdeaId());
        try {
            // The copy is what gets written; the caller's object only gains the main key.
            AdDataDB adDataDBTmp = AdDataDB.copy(adDataDB);
            dao.insertOrReplace(adDataDBTmp);
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.debug("AdDataDBManager", "insertAdData e " + e.toString());
            }
        }
    }

    /**
     * 通过广告数据集合删除
     */

    public static void deleteAdDataList(List<AdDataDB> adDataDBs) {
        if (CollectionUtils.isEmptyList(adDataDBs)) {
            if (DEBUG) {
                LogUtils.debug("AdDataDBManager", "deleteAdData adDataDBs ====== null");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("AdDataDBManager", "deleteAdData : adDataDBs.size():" + adDataDBs.size());
        }
        AdDaoSession daoSession = getDaoSession();
        if (daoSession == null) {
            return;
        }

        AdDataDBDao dao = daoSession.getAdDataDBDao();
        // Each row is deleted on its own, so one failing delete is logged and the rest still run.
        // Null entries are skipped.
        for (AdDataDB adDataDB : adDataDBs) {
            if (adDataDB == null) {
                continue;
            }
            // greenDAO deletes by primary key, so a row built without a main key first gets the
            // idea id filled in, the same key insertAdData uses.
            if (TextUtils.isEmpty(adDataDB.getMainKey())) {
                adDataDB.setMainKey(adDataDB.getAdIdeaId());
            }
            if (DEBUG) {
                LogUtils.debug("AdDataDBManager", "deleteAdData : mainKey:" + adDataDB.getMainKey() + " adDataDB.toString:" + adDataDB.toString());
            }
            try {
                dao.delete(adDataDB);
            } catch (Exception e) {
                if (DEBUG) {
                    LogUtils.debug("AdDataDBManager", "deleteAdData e " + e.toString());
                }
            }
        }
    }

    /**
     * 通过创意id获取广告数据
     */
    public static AdDataDB getAdData(final String adIdeaId) {
        if (DEBUG) {
            LogUtils.debug("AdDataDBManager", "getAdData adIdeaId:" + adIdeaId);
        }
        // Same as getAdDataByKey, since the idea id is the key.
        return getAdDataByKey(adIdeaId);
    }

    /**
     * 删除指定的广告数据
     */
    public static void deleteAdData(AdDataDB adDataDB) {
        if (adDataDB == null) {
            if (DEBUG) {
                LogUtils.debug("AdDataDBManager", "deleteAdData adDataDB ====== null");
            }
            return;
        }
        if (DEBUG) {
            LogUtils.debug("AdDataDBManager", "deleteAdData : mainKey:" + adDataDB.getMainKey() + " adDataDB.toString:" + adDataDB.toString());
        }
        AdDaoSession daoSession = getDaoSession();
        if (daoSession == null) {
            return;
        }
        AdDataDBDao dao = daoSession.getAdDataDBDao();
        // Fills a missing key the same way as deleteAdDataList before deleting.
        if (TextUtils.isEmpty(adDataDB.getMainKey())) {
            adDataDB.setMainKey(adDataDB.getAdIdeaId());
        }
        try {
            dao.delete(adDataDB);
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.debug("AdDataDBManager", "deleteAdData e " + e.toString());
            }
        }
    }
}
