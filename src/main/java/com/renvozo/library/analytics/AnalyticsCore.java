/*
 * Runs the SDK in the process that creates it: the constructor starts the shared worker thread,
 * then setUp builds SdkConfig from the Builder, creates the collectors and DataTrigger, and links
 * them as observers. Lifecycle changes flow from LifecycleDispatcher to the session and launch
 * collectors and the trigger, session changes flow from SessionCollector to the per-session
 * collectors, and every data collector reports to the trigger. Public calls forward to the
 * matching collector, while setAbCodes and the permission changes post their work to ThreadManager
 * so it runs after what is already queued. Every public method reads fields that setUp fills, so
 * none works before setUp has run.
 */
package com.renvozo.library.analytics;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.DataTrigger;
import com.renvozo.library.analytics.data.collector.launch.LaunchCollector;
import com.renvozo.library.analytics.data.collector.monitor.MonitorCollector;
import com.renvozo.library.analytics.data.database.AnalyticsDatabaseHelper;
import com.renvozo.library.analytics.data.event.EventCollector;
import com.renvozo.library.analytics.data.gid.GidLifecycleListener;
import com.renvozo.library.analytics.data.page.PageCollector;
import com.renvozo.library.analytics.data.session.SessionCollector;
import com.renvozo.library.analytics.data.wifi.WifiCollector;
import com.renvozo.library.analytics.device.UriUtils;
import com.renvozo.library.analytics.lifecycle.LifecycleDispatcher;
import com.renvozo.library.analytics.thread.ThreadManager;

import java.util.Map;

/**
 * The SDK in the main process: builds the config, the collectors and the upload trigger, and wires
 * them to the activity lifecycle. Collectors write to AnalyticsSdk.db on the ThreadManager thread;
 * DataTrigger uploads what finished sessions hold.
 */
public class AnalyticsCore extends AnalyticsClient {
    private final Builder builder;
    private SdkConfig sdkConfig;
    private LifecycleDispatcher sessionManager;
    private SessionCollector sessionCollector;
    private EventCollector eventCollector;
    private PageCollector pageCollector;
    private com.renvozo.library.analytics.data.collector.page.PageCollector h5PageCollector;
    private LaunchCollector launchCollector;
    private MonitorCollector monitorCollector;
    private WifiCollector environment;
    private DataTrigger networkController;
    private BroadcastReceiver abReceiver;

    /**
     * ThreadManager is started before the initializer runs, since the collectors post their work
     * to it; run() is called directly, so the initializer finishes on the constructing thread
     * before the constructor returns.
     */
    AnalyticsCore(Builder builder) {
        super(builder);
        this.builder = builder;
        ThreadManager.getInstance().init();
        new AnalyticsCoreInitializer(this, builder).run();
    }

    /**
     * The database helper gets the application context first, before any collector exists.
     * Observers are all added before the activity and memory callbacks are registered, so the
     * first lifecycle change already reaches every collector and the trigger. DataTrigger is
     * attached at all three levels, lifecycle, session and each data collector, so it is told of
     * lifecycle steps, session changes and collected data alike.
     */
    static void setUp(AnalyticsCore core, Application application) {
        AnalyticsDatabaseHelper.setAppContext(application);
        SdkConfig config = SdkConfig.create(core.builder);
        core.sdkConfig = config;

        core.sessionManager = new LifecycleDispatcher();
        core.sessionCollector = new SessionCollector(config);
        core.eventCollector = new EventCollector(config);
        core.pageCollector = new PageCollector(config);
        core.h5PageCollector = new com.renvozo.library.analytics.data.collector.page.PageCollector(config);
        core.launchCollector = new LaunchCollector(config);
        core.monitorCollector = new MonitorCollector(config);
        core.environment = new WifiCollector(config);
        // The trigger also receives the monitor collector directly, besides observing it below.
        core.networkController = new DataTrigger(config, core.monitorCollector);
        DataTrigger trigger = core.networkController;

        core.sessionManager.addObserver(core.sessionCollector);
        core.sessionManager.addObserver(core.launchCollector);
        core.sessionManager.addObserver(new GidLifecycleListener(config));
        core.sessionManager.addObserver(trigger);

        core.sessionCollector.addObserver(core.eventCollector);
        core.sessionCollector.addObserver(core.pageCollector);
        core.sessionCollector.addObserver(core.h5PageCollector);
        core.sessionCollector.addObserver(core.launchCollector);
        core.sessionCollector.addObserver(core.environment);
        core.sessionCollector.addObserver(trigger);

        core.eventCollector.addObserver(trigger);
        core.pageCollector.addObserver(trigger);
        core.h5PageCollector.addObserver(trigger);
        core.launchCollector.addObserver(trigger);
        core.monitorCollector.addObserver(trigger);

        application.registerActivityLifecycleCallbacks(new AnalyticsCoreActivityCallbacks(core));
        application.registerComponentCallbacks(new AnalyticsCoreMemoryCallbacks(core));
        EventBroadcastReceiver.init(application);
    }

    /**
     * These static accessors let other classes of this package reach the private fields of a given
     * core.
     */
    static SdkConfig getSdkConfig(AnalyticsCore core) {
        return core.sdkConfig;
    }

    static LifecycleDispatcher getSessionManager(AnalyticsCore core) {
        return core.sessionManager;
    }

    static WifiCollector getEnvironment(AnalyticsCore core) {
        return core.environment;
    }

    static DataTrigger getNetworkController(AnalyticsCore core) {
        return core.networkController;
    }

    /**
     * Reports the application's package name, not an activity or screen name.
     */
    @Override
    protected String getPageName() {
        return sdkConfig.getContext().getPackageName();
    }

    @Override
    protected int getVersionCode() {
        return sdkConfig.getVersionCode();
    }

    /**
     * Listens for the codes the A/B testing library broadcasts and asks it for the codes it holds;
     * forceDo asks again when already bound.
     */
    @Override
    public void bindAbSdk(boolean forceDo) {
        // First call: abReceiver is null, so the receiver is registered and the request sent.
        // Later calls with forceDo false return here; with forceDo true they skip registration and
        // only send the request again, so the receiver is not registered twice.
        if (abReceiver != null && !forceDo) {
            return;
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(sdkConfig.getContext());
        if (abReceiver == null) {
            abReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The ab_codes extra of each broadcast, null when the intent lacks it, goes
                    // through setAbCodes.
                    setAbCodes(intent.getStringExtra("ab_codes"));
                }
            };
            manager.registerReceiver(abReceiver, new IntentFilter("com.renvozo.library.abtesting.ACTION_ABTESTING_CODE"));
        }
        manager.sendBroadcast(new Intent("com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE"));
    }

    @Override
    protected void notifyActivityCreated() {
        sessionManager.onStart();
    }

    @Override
    protected void notifyActivityStarted() {
        sessionManager.onActivityResumed(null);
    }

    @Override
    protected void notifyActivityStopped() {
        sessionManager.onPause();
    }

    @Override
    protected void notifyActivityDestroyed() {
        sessionManager.onStop();
    }

    @Override
    public String getChannel() {
        return sdkConfig.getChannel();
    }

    @Override
    public boolean isPermissionsOn(Permission... permissions) {
        return sdkConfig.isPermissionAllowed(permissions);
    }

    @Override
    public void logEvent(String eventId) {
        // All overloads end in the three-argument form: a missing type becomes EventType.ACTION
        // and missing params become null.
        logEvent(eventId, EventType.ACTION, null);
    }

    @Override
    public void logEvent(String eventId, EventType eventType) {
        logEvent(eventId, eventType, null);
    }

    @Override
    public void logEvent(String eventName, EventType eventType, Map<String, String> params) {
        eventCollector.logEvent(eventName, eventType, params);
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        logEvent(eventName, EventType.ACTION, params);
    }

    @Override
    public void logMonitorEvent(String eventName) {
        // Missing params are passed on as null.
        logMonitorEvent(eventName, null);
    }

    @Override
    public void logMonitorEvent(String eventName, Map<String, String> params) {
        monitorCollector.logEvent(eventName, params);
    }

    @Override
    public void onKillProcess() {
        sessionManager.onDestroy();
    }

    @Override
    public void setAbCodes(final String abCode) {
        sdkConfig.setUserId(abCode);
        // The session tag is set on the worker thread, so it is ordered after collector work
        // already queued there.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                sessionCollector.setSessionTag(abCode);
            }
        });
    }

    @Override
    public void setLocation(double lat, double lng) {
        sdkConfig.setLocation(lng, lat);
    }

    @Override
    public void setStartSource(String campaignSource, String campaignMedium, String campaignName, String campaignTerm) {
        // The four campaign values are joined into one key by UriUtils.joinKey before reaching the
        // launch collector.
        launchCollector.setStartSource(UriUtils.joinKey(campaignSource, campaignMedium, campaignName, campaignTerm));
    }

    @Override
    public boolean setStartSource(Uri uri) {
        String source = UriUtils.buildKeyFromUri(uri);
        // TextUtils.isEmpty catches both null and the empty string, so a uri that yields no key
        // leaves the current start source untouched and the call returns false.
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        launchCollector.setStartSource(source);
        return true;
    }

    @Override
    public void setUserId(String userId) {
        // The id is stored as the config's uid, the value DataEntity later writes into its uid
        // field.
        sdkConfig.setUid(userId);
    }

    @Override
    public void startH5Page(String pageUrl) {
        h5PageCollector.startPage(pageUrl);
    }

    @Override
    public void startPage(String pageId) {
        pageCollector.startPage(pageId);
    }

    @Override
    public void stopH5Page(String pageUrl) {
        h5PageCollector.stopPage(pageUrl);
    }

    @Override
    public void stopLastH5Page() {
        // Delegates to stopAllPagesAsync of the H5 collector.
        h5PageCollector.stopAllPagesAsync();
    }

    @Override
    public void stopPage(String pageId) {
        pageCollector.stopPage(pageId);
    }

    /**
     * SdkConfig keeps a flag per permission that marks it as withheld: turning a permission off
     * sets the flag, turning it on clears it.
     */
    @Override
    public void turnOffPermissions(Permission... permissions) {
        // Both permission changes run on the worker thread, so they take effect after work queued
        // before them.
        ThreadManager.getInstance().post(new AnalyticsCoreEnablePermissions(this, permissions));
    }

    @Override
    public void turnOnPermissions(Permission... permissions) {
        ThreadManager.getInstance().post(new AnalyticsCoreDisablePermissions(this, permissions));
    }
}
