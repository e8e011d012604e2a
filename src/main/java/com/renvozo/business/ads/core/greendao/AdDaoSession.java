/*
 * Holds one DAO per ad table for a single session, each built from its own copy of the master's
 * config. The constructor clones each config from daoConfigMap, sets that copy's identity scope to
 * the requested type, creates the DAO with it and registers the DAO under its entity class.
 * Generic session calls can then find the right DAO, and the getters just return these instances.
 */
package com.renvozo.business.ads.core.greendao;

import com.renvozo.business.ads.core.data.bean.AdDailyDB;
import com.renvozo.business.ads.core.data.bean.AdDataDB;
import com.renvozo.business.ads.core.data.bean.AdIndexInfoDB;
import com.renvozo.business.ads.core.data.bean.AdPriorityDB;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class AdDaoSession extends AbstractDaoSession {

    private final DaoConfig indexInfoDaoConfig;
    private final DaoConfig dailyDaoConfig;
    private final DaoConfig dataDaoConfig;
    private final DaoConfig priorityDaoConfig;

    private final AdIndexInfoDBDao indexInfoDao;
    private final AdDailyDBDao dailyDao;
    private final AdDataDBDao dataDao;
    private final AdPriorityDBDao priorityDao;

    public AdDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold all four DAO classes, as AdDaoMaster registers them; a missing entry
        // makes get return null and clone throw. Cloning keeps this session's identity cache apart
        // from other sessions sharing the same master.
        indexInfoDaoConfig = daoConfigMap.get(AdIndexInfoDBDao.class).clone();
        indexInfoDaoConfig.initIdentityScope(type);

        dailyDaoConfig = daoConfigMap.get(AdDailyDBDao.class).clone();
        dailyDaoConfig.initIdentityScope(type);

        dataDaoConfig = daoConfigMap.get(AdDataDBDao.class).clone();
        dataDaoConfig.initIdentityScope(type);

        priorityDaoConfig = daoConfigMap.get(AdPriorityDBDao.class).clone();
        priorityDaoConfig.initIdentityScope(type);

        indexInfoDao = new AdIndexInfoDBDao(indexInfoDaoConfig, this);
        dailyDao = new AdDailyDBDao(dailyDaoConfig, this);
        dataDao = new AdDataDBDao(dataDaoConfig, this);
        priorityDao = new AdPriorityDBDao(priorityDaoConfig, this);

        // Registering by entity class lets base-session methods such as insert or load pick the
        // DAO from an entity's class.
        registerDao(AdIndexInfoDB.class, indexInfoDao);
        registerDao(AdDailyDB.class, dailyDao);
        registerDao(AdDataDB.class, dataDao);
        registerDao(AdPriorityDB.class, priorityDao);
    }

    public AdIndexInfoDBDao getIndexInfoDBDao() {
        return indexInfoDao;
    }

    public AdDailyDBDao getAdDailyDBDao() {
        return dailyDao;
    }

    public AdDataDBDao getAdDataDBDao() {
        return dataDao;
    }

    public AdPriorityDBDao getAdPriorityDBDao() {
        return priorityDao;
    }

}
