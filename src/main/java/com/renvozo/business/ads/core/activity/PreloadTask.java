/*
 * A stateless Runnable that triggers SettingsManager.fetchPrefetchMainSettings when run.
 */
package com.renvozo.business.ads.core.activity;

import com.renvozo.business.ads.core.data.SettingsManager;

class PreloadTask implements Runnable {
    PreloadTask() {
    }

    @Override
    public void run() {
        SettingsManager.fetchPrefetchMainSettings();
    }
}
