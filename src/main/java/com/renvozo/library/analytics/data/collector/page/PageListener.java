package com.renvozo.library.analytics.data.collector.page;

import android.support.annotation.WorkerThread;

/**
 * 此接口类将被 {@link PageCollector} 调用
 */
public interface PageListener {

    /**
     * 当此 Page 开启时。
     *
     * @param pageId 此 Page 关联的标识
     */
    @WorkerThread
    void onPageStart(String pageId);

    /**
     * 当此 Page 结束时。
     *
     * @param pageId 此 Page 关联的标识
     */
    @WorkerThread
    void onPageStop(String pageId);
}
