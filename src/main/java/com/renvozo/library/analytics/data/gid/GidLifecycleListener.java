/*
 * Starts global ID refreshes from app lifecycle events: the first onStart posts a refresh task
 * directly, skipping the 10-second throttle and the running check, while each onIntent goes
 * through the throttled GidHelper.refreshIfNeeded. All other callbacks do nothing.
 */
package com.renvozo.library.analytics.data.gid;

import android.content.Intent;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.lifecycle.LifecycleObserver;
import com.renvozo.library.analytics.thread.ThreadManager;

public class GidLifecycleListener implements LifecycleObserver {

    /**
     * Limits the direct post to the first onStart of this listener instance.
     */
    private boolean started = false;
    private SdkConfig analyticsConfig;

    public GidLifecycleListener(SdkConfig config) {
        this.analyticsConfig = config;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {
        if (this.started) {
            return;
        }

        this.started = true;
        ThreadManager.getInstance().post(GidHelper.create(this.analyticsConfig).getRefreshTask());
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onIntent(Intent intent) {
        GidHelper.refreshIfNeeded();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
