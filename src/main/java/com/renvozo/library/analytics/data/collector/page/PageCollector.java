/*
 * Tracks at most one open page per session in currentPage. startPage and stopPage post their work
 * to ThreadManager. Starting a page first closes whatever page is open, then inserts a row with
 * end time 0 and keeps the entity; stopping a page stamps its end time and updates that row.
 * Listeners reached through getProxy() hear about a start or stop only after the database call
 * succeeds. When the session held by SessionObservable ends, onSessionEnding closes the open page.
 */
package com.renvozo.library.analytics.data.collector.page;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.analytics.entity.PageEntity;
import com.renvozo.library.analytics.entity.SessionEntity;
import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.database.AnalyticsDatabaseHelper;
import com.renvozo.library.analytics.data.observer.SessionObservable;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.thread.ThreadManager;

/**
 * {@link PageEntity} 信息采集模块
 */
public class PageCollector extends SessionObservable<PageListener> {
    private static final String TAG = PageCollector.class.getSimpleName();

    /**
     * The only open page. Only startPage sets it; stopPage and stopAllPages clear it.
     */
    private PageEntity currentPage = null;

    public PageCollector(SdkConfig context) {
        super(context);
    }

    /**
     * Matches only the current page's id. A null id, no open page or a different id all give null.
     */
    private PageEntity findAlivePage(String pageId) {
        if (pageId != null && currentPage != null && currentPage.pageId.equals(pageId)) {
            return currentPage;
        }
        return null;
    }

    @WorkerThread
    private void stopAllPages() {
        // currentPage is cleared before the session check, so with no session the page is dropped
        // without updating its row or notifying anyone.
        synchronized (this) {
            PageEntity page = currentPage;
            currentPage = null;
            if (page == null) {
                return;
            }
            SessionEntity session = this.session.get();
            if (session == null) {
                return;
            }

            // Replaces the end time of 0 written at insert with the real end time.
            page.endTime = System.currentTimeMillis();
            // 更新数据库实体类
            boolean isSuccess = AnalyticsDatabaseHelper.getInstance().updatePage(page);
            if (isSuccess) {
                // 通知监听者， Page 实体类执行了 stop 操作。
                getProxy().onPageStop(page.pageId);
                LogUtils.debugLogger.debug(context, TAG, "Stop all pages: " + page);
                LogUtils.debugLogger.writeLogToFile(context, "Stop all pages: " + page);
                LogUtils.debugLogger.showToast(context, "Stop all pages");
            }
        }
    }

    /**
     * 启动一个新的 page。
     *
     * @param pageId 标识 page 的 id
     */
    @UiThread
    public void startPage(final String pageId) {
        // 此处放到工作线程中执行
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SessionEntity session = PageCollector.this.session.get();
                // Checks run in order: id first, then session, then clock. Only the first failing
                // check is logged.
                if (TextUtils.isEmpty(pageId)) {
                    LogUtils.debugLogger.warn(context, TAG, "Failed to start page, because page id is null or empty.");
                } else if (session == null) {
                    LogUtils.debugLogger.warn(context, TAG, "Failed to start Page[" + pageId + "], because session is null.");
                } else if (System.currentTimeMillis() < session.startTime) {
                    // 起始时间小于 Session 起始时间，时间错误。
                    LogUtils.debugLogger.warn(context, TAG, "Failed to start Page[" + pageId + "], because page.start_time < session.start_time.");
                } else {
                    // 判断一下此 Page 是否已经是 alive 的状态。 如果已经是 alive 的状态，那么同样的 Page 是不允许开启第二次 start
                    PageEntity page = findAlivePage(pageId);
                    if (page != null) {
                        LogUtils.debugLogger.warn(context, TAG, "Failed to start Page[" + pageId + "], because this page is current alive, you must stop it before start a same page.");
                        return;
                    }

                    // 先结束之前所有的已经在执行中的 Page
                    stopAllPages();

                    // 先在数据库中插入 page
                    long pageStartTime = System.currentTimeMillis();
                    // The row is written before the entity exists. On -1 no page becomes current
                    // and no listener hears of it.
                    long startId = AnalyticsDatabaseHelper.getInstance().insertPage(session.sessionId, pageId,
                            pageStartTime, 0);
                    // 插入成功后，记录为当前的 Page
                    if (startId != -1) {
                        page = new PageEntity();
                        page.sessionId = session.sessionId;
                        page.pageId = pageId;
                        page.id = startId;
                        page.startTime = pageStartTime;
                        page.endTime = 0;

                        currentPage = page;

                        // 通知监听者，新的 Page 实体类已产生。
                        getProxy().onPageStart(pageId);
                        LogUtils.debugLogger.debug(context, TAG, "Start a new page: " + page);
                        LogUtils.debugLogger.writeLogToFile(context, "Start a new page: " + page);
                        LogUtils.debugLogger.showToast(context, "Start a new page: " + pageId);
                    }
                }
            }
        });
    }

    /**
     * 停止 page。
     *
     * @param pageId 标识 page 的 id
     */
    @UiThread
    public void stopPage(final String pageId) {
        // 此处放到工作线程中执行
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SessionEntity session = PageCollector.this.session.get();
                // Looked up before the checks. It is null whenever pageId differs from the open
                // page.
                PageEntity page = findAlivePage(pageId);
                long pageEndTime = System.currentTimeMillis();
                if (TextUtils.isEmpty(pageId)) {
                    LogUtils.debugLogger.warn(context, TAG, "Failed to stop page, because page id is null.");
                } else if (session == null) {
                    LogUtils.debugLogger.warn(context, TAG, "Failed to stop Page[" + pageId + "] after session stopped.");
                } else if (pageEndTime < session.startTime) {
                    // 结束时间小于 Session 起始时间，时间错误。
                    LogUtils.debugLogger.warn(context, TAG, "Failed to stop Page[" + pageId + "], because page.end_time < session.start_time.");
                } else if (page == null) {
                    // 判断当前 page 不是 alive 状态，说明之前没有开始这个 Page，或者这个 Page 已经停止。
                    LogUtils.debugLogger.warn(context, TAG, "Failed to stop Page[" + pageId + "], because this page is not alive.");
                } else {
                    // Cleared before the update, so even a failed update leaves no open page, and
                    // the log lines below run either way.
                    currentPage = null;
                    page.endTime = pageEndTime;
                    // 更新数据库实体类
                    boolean isSuccess = AnalyticsDatabaseHelper.getInstance().updatePage(page);
                    if (isSuccess) {
                        // 通知监听者， Page 实体类执行了 stop 操作。
                        getProxy().onPageStop(pageId);
                    }
                    LogUtils.debugLogger.debug(context, TAG, "Stop a page: " + page);
                    LogUtils.debugLogger.writeLogToFile(context, "Stop a page: " + page);
                    LogUtils.debugLogger.showToast(context, "Stop a page: " + pageId);

                }
            }
        });
    }

    /**
     * Runs stopAllPages synchronously on whatever thread the session end is delivered on.
     */
    @Override
    protected void onSessionEnding() {
        stopAllPages();
    }

    /**
     * 结束掉所有的 page。
     */
    @UiThread
    public void stopAllPagesAsync() {
        // Posts to the worker thread so the database update stays off the UI thread.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                stopAllPages();
            }
        });
    }

}
