/*
 * Creates a session row when the app starts or receives an intent, refreshes that row on pause,
 * and ends the session either after a delay or on the create, resume and destroy callbacks. The
 * current session lives in currentSession. A pause posts stopRunnable to ThreadManager with the
 * configured interval, and a start while the session is still current cancels that task, so the
 * same session continues. Before a start, the last stored session is repaired and excess rows are
 * deleted. Starts and stops are announced to SessionObservers through SessionSubject after
 * markDirty.
 */
package com.renvozo.library.analytics.data.session;

import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.renvozo.library.analytics.entity.SessionEntity;
import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.database.AnalyticsDatabaseHelper;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.device.Md5Utils;
import com.renvozo.library.analytics.device.NetworkUtils;
import com.renvozo.library.analytics.device.PermissionUtils;
import com.renvozo.library.analytics.lifecycle.LifecycleObserver;
import com.renvozo.library.analytics.thread.ThreadManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 会话采集器负责管理会话的入库与更新结束时间字段。
 */
public class SessionCollector extends SessionSubject implements LifecycleObserver {
    /**
     * 保存当前会话
     */
    private volatile AtomicReference<SessionEntity> currentSession = new AtomicReference<SessionEntity>(null);
    /**
     * 保存上下文环境
     */
    private SdkConfig context;

    /**
     * Set by tests to replace the singleton; getDatabase falls back to
     * AnalyticsDatabaseHelper.getInstance() when it is null.
     */
    @VisibleForTesting
    AnalyticsDatabaseHelper database;

    /**
     * 延时执行的任务：停止当前会话并通知观察者。
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // markDirty runs whatever stopSession did, so the stop notification goes out even when
            // no session was current or its update failed.
            stopSession();
            markDirty();
            notifySessionStopped();
        }
    };

    public SessionCollector(SdkConfig context) {
        this.context = context;
    }

    /**
     * 定时将该Session 停止。
     */
    private void scheduleStop(long millis) {
        // The delay is shown in whole seconds by integer division: 30000 ms prints 30, and 1500 ms
        // prints 1.
        LogUtils.DebugLogger.debug(context, "SessionCollector", "Session is going to be stopped in " + millis
                / 1000 + " seconds.");
        LogUtils.DebugLogger.showToast(context, "Session is going to be stopped in " + millis / 1000 + " seconds.");
        // startSession removes this same runnable, so a start before the delay ends keeps the
        // session alive.
        ThreadManager.getInstance().postDelayed(stopRunnable, millis);
    }

    private AnalyticsDatabaseHelper getDatabase() {
        if (database != null) {
            return database;
        } else {
            return AnalyticsDatabaseHelper.getInstance();
        }
    }

    /**
     * 修复上一次会话结束的数据
     */
    private void correctLastSession() {
        // Runs only before a session exists; once one is current, the latest row would be that
        // live session.
        if (currentSession.get() != null) {
            return;
        }

        AnalyticsDatabaseHelper database = getDatabase();
        SessionEntity entity = database.getLatestSession();

        // the latest session maybe is null.
        if (entity != null) {
            // An end time of 0 means the row was never closed, so the current time becomes its
            // end.
            if (entity.endTime == 0) {
                LogUtils.SdkLogger.debug(context, "SessionCollector", "Correct last session end time.");
                entity.endTime = System.currentTimeMillis();
            }

            // createSession writes state 0 and stopSession writes state 1, so an open row is
            // marked as stopped.
            if (entity.state == 0) {
                LogUtils.SdkLogger.debug(context, "SessionCollector", "Correct last session state.");
                entity.state = 1;
            }

            // The row is written back even when neither field changed.
            database.updateSession(entity);
        }
    }

    private boolean hasSession() {
        return currentSession.get() != null;
    }

    /**
     * 会话启动过程
     */
    private void startSession() {
        // A failed creation leaves currentSession null, so the next start tries again.
        if (!hasSession()) {
            SessionEntity entity = createSession();
            if (entity != null) {
                currentSession.set(entity);

                markDirty();
                notifySessionStarted(entity);
            }
        } else {
            // 这时已经启动过了，就移除掉该停留的Task
            ThreadManager.getInstance().remove(stopRunnable);
        }
    }

    /**
     * 创建会话
     *
     * @return null，如果创建失败；否则是将要被创建的会话实体。
     */
    private SessionEntity createSession() {
        SessionEntity session = new SessionEntity();
        session.sessionId = generateSessionId();
        session.startTime = System.currentTimeMillis();
        session.state = 0;
        session.appVersion = PermissionUtils.getAppVersion(context.getContext());
        session.network = NetworkUtils.getNetworkType(context.getContext(), null);
        session.abCodes = context.getUserId();

        // A result of -1 from insertSession means the row was not written, and the session is
        // discarded.
        boolean success = getDatabase().insertSession(session) != -1;
        if (success) {
            LogUtils.DebugLogger.debug(context, "SessionCollector", "Start a new session.");
            LogUtils.DebugLogger.showToast(context, "Start a new session.");
            return session;
        } else {
            LogUtils.DebugLogger.debug(context, "SessionCollector", "Failed to start a new session.");
            LogUtils.DebugLogger.showToast(context, "Failed to start a new session.");
            return null;
        }
    }

    /**
     * 停止会话过程
     */
    private void stopSession() {
        SessionEntity session = currentSession.get();

        if (session == null) {
            LogUtils.SdkLogger.debug(context, "SessionCollector", "You must start a session before stop it.");
            return;
        }

        // Observers that received this object through notifySessionStarted see this end time
        // before notifySessionStopped reaches them; state 1 marks the row as stopped.
        session.endTime = System.currentTimeMillis();
        session.state = 1;
        session.appVersion = PermissionUtils.getAppVersion(context.getContext());
        session.network = NetworkUtils.getNetworkType(context.getContext(), null);
        session.abCodes = context.getUserId();

        if (getDatabase().updateSession(session)) {
            LogUtils.DebugLogger.debug(context, "SessionCollector", "Stop current session.");
            LogUtils.DebugLogger.showToast(context, "Stop current session.");
            // currentSession is cleared only when the update succeeds; otherwise the session stays
            // current and a later start keeps using it.
            currentSession.set(null);
        } else {
            LogUtils.DebugLogger.debug(context, "SessionCollector", "Failed to stop current session.");
            LogUtils.DebugLogger.showToast(context, "Failed to stop current session.");
        }
    }

    /**
     * 更新会话信息
     *
     * @return 是否更新成功
     */
    private boolean updateSession() {
        SessionEntity session = currentSession.get();
        if (session == null) {
            LogUtils.SdkLogger.debug(context, "SessionCollector", "You must start a session before update it.");
            return false;
        }

        // Writing the pause time as the end time means that, if no stop follows,
        // correctLastSession finds a nonzero end and keeps it, changing only the state.
        session.endTime = System.currentTimeMillis();
        session.appVersion = PermissionUtils.getAppVersion(context.getContext());
        session.network = NetworkUtils.getNetworkType(context.getContext(), null);
        session.abCodes = context.getUserId();

        return AnalyticsDatabaseHelper.getInstance().updateSession(session);
    }

    /**
     * 会话 id = 当前毫秒 + 随机数
     * 并且使用md5进行处理
     *
     * @return 处理过的新id
     */
    private String generateSessionId() {
        long time = System.currentTimeMillis();
        double random = Math.random();
        // The id is the MD5 of the millisecond clock followed by Math.random(), both as decimal
        // strings.
        return Md5Utils.md5String(String.valueOf(time) + String.valueOf(random));
    }

    /**
     * 会话开启过程
     */
    @WorkerThread
    @Override
    public void onStart() {
        // Order matters: correctLastSession returns early once a session is current, so it must
        // run before startSession, and outdated rows are removed before the new insert.
        correctLastSession();
        deleteOutdatedSessions();
        startSession();
    }

    /**
     * 会话开启过程
     */
    @WorkerThread
    @Override
    public void onIntent(Intent intent) {
        // Same sequence as onStart.
        correctLastSession();
        deleteOutdatedSessions();
        startSession();
    }

    public void setSessionTag(String tag) {
        // The tag replaces abCodes at once, but the next updateSession or stopSession writes
        // context.getUserId() over it.
        SessionEntity session = currentSession.get();
        if (session != null) {
            session.abCodes = tag;
            getDatabase().updateSession(session);
        }
    }

    /**
     * 会话停留过程
     */
    @WorkerThread
    @Override
    public void onPause() {
        // The row is refreshed now, and the session ends after getSessionInterval() ms unless a
        // start cancels the task first.
        updateSession();
        scheduleStop(context.getSessionInterval());
    }

    /**
     * 移除过期的会话
     */
    private void deleteOutdatedSessions() {
        int count = getDatabase().deleteExcessSessions();
        // Only a positive count is logged.
        if (count > 0) {
            LogUtils.SdkLogger.debug(context, "SessionCollector", "Delete outdated sessions: " + count);
        }
    }

    @WorkerThread
    @Override
    public void onStop() {
    }

    @MainThread
    @Override
    public void onCreate() {
        // Stops the session right away and then sends observers onAppDestroyed; the notification
        // goes out even if there was no session to stop.
        stopSession();

        markDirty();
        notifyAppDestroyed();
    }

    @MainThread
    @Override
    public void onResume() {
        // Stops the session right away and then sends observers onAppPaused.
        stopSession();

        markDirty();
        notifyAppPaused();
    }

    @MainThread
    @Override
    public void onDestroy() {
        // Stops the session right away and then sends observers onAppStopped.
        stopSession();

        markDirty();
        notifyAppStopped();
    }
}
