/*
 * Tracks pages between a start and a stop call and stores each one as a database row tied to the
 * current session. The session arrives through onSessionStarted. The onSessionStopped, app pause,
 * app stop and app destroy callbacks end every still-open page and then drop the session.
 * startPage and stopPage post their work to ThreadManager; that task, stopAllPages and savePages
 * all lock the collector, so the list of open pages is only read or changed under that lock. After
 * a database write succeeds, the collector marks itself dirty and notifies its PageObservers
 * through PageSubject.
 */
package com.renvozo.library.analytics.data.page;

import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.analytics.entity.PageEntity;
import com.renvozo.library.analytics.entity.SessionEntity;
import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.database.AnalyticsDatabaseHelper;
import com.renvozo.library.analytics.data.session.SessionObserver;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.lifecycle.LifecycleObserver;
import com.renvozo.library.analytics.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p/>
 * 页面（Page）采集存在两个状态：开始（start）与停止（stop)。
 * <ul>
 * <li/> 开始时：将Page入库，并存入一个集合中维护，结束时间置0。
 * <li/> 停止时：判断该Page是否在集合中，如果存在，从集合中移除并更新其结束时间。
 * </ul>
 */
public class PageCollector extends PageSubject implements LifecycleObserver, SessionObserver {

    /**
     * Session that new pages belong to. It is null before the first onSessionStarted and after any
     * stop callback, and startPage and stopPage then refuse every call.
     */
    private volatile AtomicReference<SessionEntity> currentSession = new AtomicReference<SessionEntity>(null);
    /**
     * 保存当前启动但是并未停止的所有页面
     */
    private List<PageEntity> pages = new ArrayList<PageEntity>();
    /**
     * 保存数据采集器内的上下文
     */
    private SdkConfig context;

    /**
     * The config is only passed on to the logging calls.
     */
    public PageCollector(SdkConfig context) {
        this.context = context;
    }

    /**
     * The activity-level lifecycle callbacks leave pages alone; open pages end only through the
     * session and app callbacks further down.
     */
    @WorkerThread
    @Override
    public void onStart() {
    }

    @WorkerThread
    @Override
    public void onPause() {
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
    public void onIntent(Intent intent) {
    }

    @WorkerThread
    @Override
    public void onSessionStarted(SessionEntity entity) {
        // Only the reference is kept; savePages later reads this same object's endTime as the end
        // of every open page.
        currentSession.set(entity);
    }

    @WorkerThread
    @Override
    public void onSessionStopped() {
        // Pages must be closed while the session is still set, because stopAllPages does nothing
        // once currentSession is null.
        stopAllPages();
        currentSession.set(null);
    }

    /**
     * 记录当前启动的页面
     *
     * @param pageId 页面Id
     */
    @WorkerThread
    public void startPage(final String pageId) {
        // The lock covers posting the task. The task locks this object again on the ThreadManager
        // thread while it reads and changes the list of pages, as stopAllPages does.
        synchronized (this) {
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (PageCollector.this) {
                    SessionEntity session = currentSession.get();
                    // The checks run in this order, and each failure only logs and returns, so
                    // nothing reaches the database or the observers.
                    if (TextUtils.isEmpty(pageId)) {
                        LogUtils.DebugLogger.warn(context, "PageCollector",
                                "Failed to start page, because page id is null or empty.");
                        return;
                    }

                    if (session == null) {
                        LogUtils.DebugLogger.warn(context, "PageCollector", "Failed to start Page[" +
                                pageId + "], because session is null.");
                        return;
                    }

                    // Refuses a start when the clock is behind the session start: a session
                    // started at 5000 ms with the clock now at 4900 ms is refused.
                    if (System.currentTimeMillis() < session.startTime) {
                        LogUtils.DebugLogger.warn(context, "PageCollector", "Failed to start Page[" +
                                pageId + "], because page.start_time < session.start_time.");
                        return;
                    }

                    // check this page exist or not,
                    PageEntity entity = findPage(pageId);
                    // A page id can be open only once at a time, so a second start before its stop
                    // is refused.
                    if (entity != null) {
                        LogUtils.DebugLogger.warn(context, "PageCollector", "Failed to start Page[" +
                                pageId + "], because this page is current alive, you must stop it " +
                                "before start a same page.");
                        return;
                    }

                    long time = System.currentTimeMillis();
                    // The row is written with end time 0, which marks the page as still open until
                    // stopPage or stopAllPages fills in the end.
                    long rowId = AnalyticsDatabaseHelper.getInstance().insertPage(session.sessionId, pageId,
                            time, 0);
                    // An insert result of -1 means the write failed; the page is then neither
                    // tracked nor announced.
                    if (rowId != -1) {
                        PageEntity page = new PageEntity();
                        page.sessionId = session.sessionId;
                        page.pageId = pageId;
                        page.id = rowId;
                        page.startTime = time;
                        page.endTime = 0;
                        pages.add(page);

                        // markDirty must come before the notify call, since PageSubject delivers
                        // only while the dirty flag is set.
                        markDirty();
                        notifyPageStarted(pageId);
                        LogUtils.DebugLogger.debug(context, "PageCollector", "Start a new page: " + page);
                        LogUtils.DebugLogger.writeLogToFile(context, "Start a new page: " + page);
                        LogUtils.DebugLogger.showToast(context, "Start a new page: " + pageId);
                    }
                    }
                }
            });
        }
    }


    /**
     * 记录这个需要停止的页面
     *
     * @param pageId 页面Id
     */
    @WorkerThread
    public void stopPage(final String pageId) {
        synchronized (this) {
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (PageCollector.this) {
                    SessionEntity session = currentSession.get();
                    // The page and time are read before the checks; findPage returns null for a
                    // null id, so reading them before the empty-id check does not throw.
                    PageEntity page = findPage(pageId);
                    long time = System.currentTimeMillis();

                    if (TextUtils.isEmpty(pageId)) {
                        LogUtils.DebugLogger.warn(context, "PageCollector", "Failed to stop page, because " +
                                "page id is null.");
                        return;
                    }

                    if (session == null) {
                        LogUtils.DebugLogger.warn(context, "PageCollector", "Failed to stop Page[" +
                                pageId + "] after session stopped.");
                        return;
                    }

                    if (time < session.startTime) {
                        LogUtils.DebugLogger.warn(context, "PageCollector", "Failed to stop Page[" +
                                pageId + "], because page.end_time < session.start_time.");
                        return;
                    }

                    if (page == null) {
                        LogUtils.DebugLogger.warn(context, "PageCollector", "Failed to stop Page[" +
                                pageId + "], because this page is not alive.");
                        return;
                    }

                    // The page leaves the open list before the update, so it is dropped whether or
                    // not the row is written; observers hear of it only when updatePage returns
                    // true.
                    pages.remove(page);
                    page.endTime = time;

                    if (AnalyticsDatabaseHelper.getInstance().updatePage(page)) {
                        markDirty();
                        notifyPageStopped(pageId);
                    }
                    LogUtils.DebugLogger.debug(context, "PageCollector", "Stop a page: " + page);
                    LogUtils.DebugLogger.writeLogToFile(context, "Stop a page: " + page);
                    LogUtils.DebugLogger.showToast(context, "Stop a page: " + pageId);
                    }
                }
            });
        }
    }

    @MainThread
    @Override
    public void onAppPaused() {
        // Same order as onSessionStopped: pages are closed first, then the session is dropped.
        stopAllPages();
        currentSession.set(null);
    }

    @MainThread
    @Override
    public void onAppStopped() {
        stopAllPages();
        currentSession.set(null);
    }

    @MainThread
    @Override
    public void onAppDestroyed() {
        stopAllPages();
        currentSession.set(null);
    }

    /**
     * To save the current alive pages in database.
     * the field 'endTime' is set to the ending of session.
     *
     * @param entity the current session.
     * @return true if the pages were updated successfully.
     */
    private boolean savePages(SessionEntity entity) {
        // The lock is reentrant, so stopAllPages can call this while it already holds it.
        synchronized (this) {
            AnalyticsDatabaseHelper database = AnalyticsDatabaseHelper.getInstance();
            for (PageEntity page : pages) {
                // Every open page gets the session's end time, not the current time; for the
                // session object that SessionCollector.stopSession updated, that is the moment it
                // stopped.
                page.endTime = entity.endTime;
            }
            return database.updatePages(pages);
        }
    }

    /**
     * To find an alive page in pages
     *
     * @return null if not found.
     */
    private PageEntity findPage(String pageId) {
        // Callers hold the collector lock. The search is linear and returns the first page whose
        // id equals pageId.
        if (pageId == null) {
            return null;
        } else {
            for (PageEntity page : pages) {
                if (page.pageId.equals(pageId)) {
                    return page;
                }
            }
            return null;
        }
    }

    /**
     * to stop all pages.
     */
    private void stopAllPages() {
        synchronized (this) {
            SessionEntity session = currentSession.get();
            // With no session there is nothing to save, and the list is kept as it is.
            if (session != null) {
                if (savePages(session)) {
                    LogUtils.DebugLogger.debug(context, "PageCollector", "Stop all pages: " + pages);
                    LogUtils.DebugLogger.writeLogToFile(context, "Stop all pages: " + pages);
                    LogUtils.DebugLogger.showToast(context, "Stop all pages");

                    // The list is cleared only after updatePages succeeds, so after a failed write
                    // the pages stay open for the next call.
                    pages.clear();
                }
            }
        }
    }
}
