/*
 * Callbacks that PageSubject sends with the id of a page that has just started or stopped.
 */
package com.renvozo.library.analytics.data.page;

import android.support.annotation.WorkerThread;

public interface PageObserver {

    @WorkerThread
    void onPageStarted(String pageId);

    @WorkerThread
    void onPageStopped(String pageId);
}
