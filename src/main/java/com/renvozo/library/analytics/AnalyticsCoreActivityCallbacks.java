/*
 * Forwards Activity lifecycle events of the whole application to the session manager held by an
 * AnalyticsCore, which is fetched through the core's static accessor on each call. Creation,
 * start, stop and destruction are passed on under the session manager's own method names, and
 * pause, resume and state saving are ignored.
 */
package com.renvozo.library.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class AnalyticsCoreActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    final AnalyticsCore core;

    AnalyticsCoreActivityCallbacks(AnalyticsCore core) {
        this.core = core;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AnalyticsCore.getSessionManager(this.core).onStart();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AnalyticsCore.getSessionManager(this.core).onStop();
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only this callback hands the Activity itself on; the others pass no argument.
        AnalyticsCore.getSessionManager(this.core).onActivityResumed(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AnalyticsCore.getSessionManager(this.core).onPause();
    }
}
