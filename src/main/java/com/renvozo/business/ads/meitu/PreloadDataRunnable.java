/*
 * Wraps one call to PreloadManager.parseAndSavePreloadData so it can run on any thread or executor
 * that receives the Runnable.
 */
package com.renvozo.business.ads.meitu;

import com.renvozo.business.ads.core.data.PreloadManager;

/**
 * Deferred task that parses and saves preload data for the given key off the caller's thread.
 */
class PreloadDataRunnable implements Runnable {
    final MtbAdSetting setting;
    /**
     * Final, so each instance always processes the same key; another key needs another runnable.
     */
    final String key;

    PreloadDataRunnable(MtbAdSetting setting, String key) {
        this.setting = setting;
        this.key = key;
    }

    @Override
    public void run() {
        // The false flag is passed as-is; its meaning lies in parseAndSavePreloadData.
        PreloadManager.parseAndSavePreloadData(this.key, false);
    }
}
