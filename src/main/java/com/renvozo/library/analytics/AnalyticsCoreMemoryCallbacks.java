/*
 * Component callbacks for an AnalyticsCore in which only onTrimMemory acts, passing the trim level
 * unchanged to the session manager's onCreate; configuration changes and low-memory calls are
 * ignored.
 */
package com.renvozo.library.analytics;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

class AnalyticsCoreMemoryCallbacks implements ComponentCallbacks2 {
    final AnalyticsCore core;

    AnalyticsCoreMemoryCallbacks(AnalyticsCore core) {
        this.core = core;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {
        AnalyticsCore.getSessionManager(this.core).onCreate(level);
    }
}
