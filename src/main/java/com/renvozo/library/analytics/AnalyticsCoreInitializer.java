/*
 * Runnable that sets up the core with the builder's Application and then installs a CrashHandler
 * as the process-wide default uncaught exception handler.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.crash.CrashHandler;

class AnalyticsCoreInitializer implements Runnable {
    final AnalyticsCore core;
    final AnalyticsClient.Builder builder;

    AnalyticsCoreInitializer(AnalyticsCore core, AnalyticsClient.Builder builder) {
        this.core = core;
        this.builder = builder;
    }

    @Override
    public void run() {
        AnalyticsCore.setUp(this.core, builder.getApplication());
        // The config and session manager are read only after setUp has run, and any earlier
        // default handler is replaced.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(AnalyticsCore.getSdkConfig(this.core), AnalyticsCore.getSessionManager(this.core)));
    }
}
