/*
 * Routes lifecycle, session, page, launch, custom-event and monitor callbacks either to an upload
 * strategy or to a monitor uploader. Session, page, launch, custom-event and app-state callbacks
 * first call updateStrategy, which compares the type the config reports with the cached
 * strategyType and replaces the strategy only when it changed, then forward to the matching
 * strategy method. Both monitor callbacks skip the strategy and just trigger the
 * MonitorDataUploader. Construction starts with an immediate strategy under type 1 and posts an
 * updateStrategy to the thread manager so the configured type is applied afterwards.
 */
package com.renvozo.library.analytics.data;

import android.content.Intent;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.event.EventNotifier;
import com.renvozo.library.analytics.data.event.EventObserver;
import com.renvozo.library.analytics.data.collector.launch.LaunchListener;
import com.renvozo.library.analytics.data.collector.launch.LaunchSubject;
import com.renvozo.library.analytics.data.collector.monitor.MonitorCollector;
import com.renvozo.library.analytics.data.collector.monitor.MonitorListener;
import com.renvozo.library.analytics.data.collector.monitor.MonitorSubject;
import com.renvozo.library.analytics.data.collector.page.PageListener;
import com.renvozo.library.analytics.data.page.PageObserver;
import com.renvozo.library.analytics.data.session.SessionObserver;
import com.renvozo.library.analytics.data.config.ConfigDownloader;
import com.renvozo.library.analytics.data.upload.ImmediateUploadStrategy;
import com.renvozo.library.analytics.data.upload.IntervalUploadStrategy;
import com.renvozo.library.analytics.data.upload.UploadCallback;
import com.renvozo.library.analytics.data.upload2.AnalyticsDataUploader;
import com.renvozo.library.analytics.data.upload2.MonitorDataUploader;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.entity.LaunchEntity2;
import com.renvozo.library.analytics.entity.SessionEntity;
import com.renvozo.library.analytics.lifecycle.LifecycleObserver;
import com.renvozo.library.analytics.thread.ThreadManager;

import java.util.Map;

public class DataTrigger implements
        LifecycleObserver,
        EventObserver,
        PageListener,
        LaunchListener,
        MonitorListener,
        PageObserver,
        SessionObserver {
    private SdkConfig context;
    /**
     * Config downloader, triggered from onIntent and trackLaunch.
     */
    private ConfigDownloader launchTracker;
    /**
     * Monitor uploader, triggered by both monitor callbacks regardless of their arguments.
     */
    private MonitorDataUploader eventStore;
    /**
     * -1 means no strategy chosen yet; initStrategy sets it to 1 before any callback can compare
     * it.
     */
    private int strategyType = -1;
    private UploadCallback strategy;
    /**
     * May be null; onIntent checks it before logging, but each AnalyticsDataUploader receives it
     * as given.
     */
    private MonitorCollector eventListener;

    public DataTrigger(SdkConfig context, MonitorCollector eventListener) {
        this.context = context;
        this.eventListener = eventListener;
        launchTracker = new ConfigDownloader(this.context);
        eventStore = new MonitorDataUploader(this.context);
        initStrategy();
    }

    private void initStrategy() {
        // Type 1 lands in the default branch of updateStrategy, so if the config also reports 1
        // the posted update keeps this immediate strategy, while a config value of 2 swaps it for
        // an interval strategy.
        strategyType = 1;
        strategy = new ImmediateUploadStrategy(context, new AnalyticsDataUploader(context, eventListener));
        // Deferred to the thread manager, so the configured type is read after the constructor
        // returns rather than inside it.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                updateStrategy();
            }
        });

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onIntent(Intent intent) {
        // Each incoming intent triggers a config download and, when a monitor collector was given,
        // logs a launch monitor event with no parameters.
        launchTracker.downloadConfig();
        if (eventListener != null) {
            eventListener.logEvent("datamonitor_launch", null);
        }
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

    @Override
    public void onSessionStarted(SessionEntity session) {
        // Every strategy-driven callback re-checks the config first, so a changed upload type
        // takes effect on the next callback and that callback already goes to the new strategy.
        updateStrategy();
        strategy.onSession(session);
    }

    @Override
    public void onEvent(EventNotifier notifier, String eventId, Map<String, String> params, boolean inserted) {
        updateStrategy();
        strategy.onEventWithParams(eventId, params);
    }

    @Override
    public void onLaunchStart(LaunchSubject subject, LaunchEntity2 launchEvent) {
        updateStrategy();
        strategy.onEvent(launchEvent);
    }

    @Override
    public void onHttpEvent(MonitorSubject subject, int id, String mac, double location, int code, int size, boolean isInstantReport) {
        // Monitor activity never touches the strategy; any HTTP or monitor event just triggers the
        // monitor uploader.
        eventStore.upload();
    }

    @Override
    public void onEvent(MonitorSubject subject, String eventId, Map<String, String> params, boolean isInstantReport) {
        eventStore.upload();
    }

    @Override
    public void onPageStarted(String pageId) {
        updateStrategy();
        strategy.onPageStart(pageId);
    }

    @Override
    public void onLaunchStop(LaunchSubject subject, LaunchEntity2 launchEvent) {
        updateStrategy();
        strategy.onEventEnd(launchEvent);
    }

    @Override
    public void onPageStopped(String pageId) {
        updateStrategy();
        strategy.onPageEnd(pageId);
    }

    @Override
    public void onPageStart(String pageId) {
        updateStrategy();
        strategy.onPageStart(pageId);
    }

    @Override
    public void onPageStop(String pageId) {
        updateStrategy();
        strategy.onPageEnd(pageId);
    }

    // Replaces the upload strategy when the configured strategy type changed.
    public void updateStrategy() {
        int type = context.getUploadStrategy();
        // An unchanged type keeps the existing strategy and whatever state it holds; for example,
        // repeated calls with type 2 build only one IntervalUploadStrategy.
        if (type == strategyType) {
            return;
        }

        strategyType = type;
        // Only 2 selects the interval strategy; every other value, including 1, 0 or unknown
        // types, falls back to the immediate strategy.
        switch (type) {
            case 2:
                LogUtils.DebugLogger.debug(context, "DataTrigger", "Upload strategy: Interval.");
                strategy = new IntervalUploadStrategy(context, new AnalyticsDataUploader(context, eventListener));
                break;
            default:
                LogUtils.DebugLogger.debug(context, "DataTrigger", "Upload strategy: Start.");
                strategy = new ImmediateUploadStrategy(context, new AnalyticsDataUploader(context, eventListener));
                break;
        }
    }

    /**
     * Applies any pending strategy change first, then asks the current strategy to start.
     */
    public void flush() {
        updateStrategy();
        strategy.onStart();
    }

    /**
     * Downloads config without the launch monitor event that onIntent also logs.
     */
    public void trackLaunch() {
        launchTracker.downloadConfig();
    }

    @Override
    public void onSessionStopped() {
        updateStrategy();
        strategy.onStop();
    }

    @Override
    public void onAppPaused() {
        updateStrategy();
        strategy.onPause();
    }

    @Override
    public void onAppStopped() {
        updateStrategy();
        strategy.onResume();
    }

    @Override
    public void onAppDestroyed() {
        updateStrategy();
        strategy.onDestroy();
    }
}
