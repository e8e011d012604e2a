/*
 * Upgrades the file cache and then records the "s_cache_upgrade_key" flag, both under the
 * AdDataManager class lock.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.data.cache.file.FileCacheUtils;

final class CacheUpgradeRunnable implements Runnable {

    @Override
    public void run() {
        synchronized (AdDataManager.class) {
            FileCacheUtils.upgradeCache();
            DefaultPreference.putDefaultBoolean("s_cache_upgrade_key", true);
        }
    }

}
