/*
 * Handles uncaught exceptions by writing the throwable to a file through the debug logger, running
 * the lifecycle dispatcher's destroy step, and then passing the exception on to the default
 * handler that existed at construction.
 */
package com.renvozo.library.analytics.crash;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.lifecycle.LifecycleDispatcher;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private LifecycleDispatcher tracker;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private SdkConfig context;

    public CrashHandler(SdkConfig context, LifecycleDispatcher tracker) {
        this.tracker = tracker;
        this.context = context;
        // Captured once here, so this object must be built before it is installed as the default
        // handler, or it would capture and call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.DebugLogger.writeThrowableToFile(context, e);
        tracker.onDestroy();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
