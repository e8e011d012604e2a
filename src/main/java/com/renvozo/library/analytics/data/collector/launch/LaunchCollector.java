/*
 * Tracks one launch at a time inside the current session. onSessionStarted stores the session,
 * onIntent opens a LaunchEntity2 and may take a start source from the intent's data URI, and
 * onPause, session stop and app pause, stop or destroy close it. Closing works out the duration in
 * seconds and writes the launch through AnalyticsDatabaseHelper. Only after a successful insert
 * does it notify listeners through the inherited LaunchSubject. A launch opens only while a
 * session is held, so onSessionStarted must come before onIntent for anything to be recorded.
 */
package com.renvozo.library.analytics.data.collector.launch;

import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.analytics.lifecycle.LifecycleObserver;
import com.renvozo.library.analytics.entity.LaunchEntity2;
import com.renvozo.library.analytics.entity.SessionEntity;
import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.database.AnalyticsDatabaseHelper;
import com.renvozo.library.analytics.data.session.SessionObserver;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.device.UriUtils;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * {@link LaunchCollector} 信息采集模块
 */
public class LaunchCollector extends LaunchSubject implements LifecycleObserver, SessionObserver {

    /**
     * Session set by onSessionStarted and set back to null by every stop callback after stopLaunch
     * runs; while it is null, startLaunch does nothing.
     */
    private volatile AtomicReference<SessionEntity> sessionRef = new AtomicReference<>(null);
    /**
     * Source key from onIntent or setStartSource. It is copied into the launch at creation and
     * again at stop, and every stopLaunch resets it to null.
     */
    private String startSource;
    /**
     * The open launch. It stays set after stopLaunch when no row was written.
     */
    private LaunchEntity2 currentLaunch;
    private SdkConfig context;

    public LaunchCollector(SdkConfig context) {
        this.context = context;
    }

    /**
     * Both start and end are stamped with the same millisecond and duration is 0, so a launch is
     * only measured when stopLaunch restamps its end.
     */
    private LaunchEntity2 createLaunch(SessionEntity session) {
        if (null == session) {
            return null;
        }
        long timeStamp = System.currentTimeMillis();
        LaunchEntity2 launch = new LaunchEntity2();
        launch.sessionId = session.sessionId;
        launch.startTime = timeStamp;
        launch.endTime = timeStamp;
        launch.duration = 0;
        launch.source = startSource;
        return launch;
    }

    /**
     * Overwrites currentLaunch with a fresh entity each time a session is present.
     */
    private void startLaunch() {
        SessionEntity session = sessionRef.get();
        if (session != null) {
            currentLaunch = createLaunch(session);
            if (null == currentLaunch) {
                LogUtils.sdkLogger.debug(context, "LaunchCollector", "Failed to start new launch.");
            } else {
                // notifyLaunchStart returns without calling anyone unless the changed flag is set
                // first.
                setChanged();
                notifyLaunchStart(currentLaunch);
                LogUtils.sdkLogger.debug(context, "LaunchCollector", "Start new launch: " + currentLaunch);
            }
        }
    }

    private void stopLaunch() {
        synchronized (this) {
            if (currentLaunch != null) {
                AnalyticsDatabaseHelper dbHelper = AnalyticsDatabaseHelper.getInstance();
                // onIntent calls startLaunch before it sets startSource, so the source of the
                // triggering intent only reaches the entity here.
                currentLaunch.source = startSource;
                currentLaunch.endTime = System.currentTimeMillis();
                // Milliseconds become seconds, for example start 1000 and end 3500 give 2.5.
                currentLaunch.duration = (currentLaunch.endTime - currentLaunch.startTime) / 1_000.0d;
                boolean isSuccess = false;
                // 更新数据库实体类
                if (currentLaunch.duration > 0) {
                    isSuccess = dbHelper.insertLaunch(currentLaunch);
                }
                // When nothing was written, currentLaunch is kept and the next startLaunch
                // replaces it.
                if (isSuccess) {
                    LogUtils.sdkLogger.debug(context, "LaunchCollector", "Stop launch: " + currentLaunch);
                    setChanged();
                    notifyLaunchStop(currentLaunch);
                    currentLaunch = null;
                }
            }
            // Reset on every call, so the next onIntent can record a new source.
            startSource = null;
        }
    }

    @WorkerThread
    @Override
    public void onStart() {

    }

    @WorkerThread
    @Override
    public void onIntent(@Nullable Intent intent) {
        startLaunch();
        // A source is taken only while none is held, so the first intent with a usable URI wins
        // until the next stopLaunch.
        if (null != intent && TextUtils.isEmpty(startSource)) {
            String from = UriUtils.buildKeyFromUri(intent.getData());
            if (TextUtils.isEmpty(from)) {
                String action = intent.getAction();
                Set<String> categories = intent.getCategories();
                boolean isMainLaunch = "android.intent.action.MAIN".equals(action)
                        && categories != null && categories.contains("android.intent.category.LAUNCHER");
                if (isMainLaunch || TextUtils.isEmpty(action) || "android.intent.action.MAIN".equals(intent.getAction())) {
                    return;
                }
            } else {
                // Only a non-empty key from the intent's data URI becomes the source.
                setStartSource(from);
            }
        }
    }

    @WorkerThread
    @Override
    public void onSessionStarted(SessionEntity session) {
        sessionRef.set(session);
    }

    /**
     * Overwrites any held source unconditionally, unlike onIntent.
     */
    public void setStartSource(String source) {
        LogUtils.sdkLogger.debug(context, "LaunchCollector", "Set new StartSource: " + source);
        this.startSource = source;
    }

    @WorkerThread
    @Override
    public void onPause() {
        stopLaunch();
    }

    @WorkerThread
    @Override
    public void onStop() {
    }

    @MainThread
    @Override
    public void onCreate() {

    }

    @MainThread
    @Override
    public void onResume() {

    }

    @MainThread
    @Override
    public void onDestroy() {

    }

    @WorkerThread
    @Override
    public void onSessionStopped() {
        // The launch is closed before the session is dropped, so no new launch can open until the
        // next onSessionStarted.
        stopLaunch();
        sessionRef.set(null);
    }

    @MainThread
    @Override
    public void onAppPaused() {
        // Same order as onSessionStopped: close the launch, then drop the session.
        stopLaunch();
        sessionRef.set(null);
    }

    @MainThread
    @Override
    public void onAppStopped() {
        stopLaunch();
        sessionRef.set(null);
    }

    @MainThread
    @Override
    public void onAppDestroyed() {
        stopLaunch();
        sessionRef.set(null);
    }
}
