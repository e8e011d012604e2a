/*
 * Per-Config callback: onIntercept runs on the UI thread to decide interception of the current
 * schedule, and onSuccess or onFailure with an error code report the render outcome.
 */
package com.renvozo.business.ads.core.cpm.callback;

import android.support.annotation.UiThread;

import com.renvozo.business.ads.core.cpm.config.ConfigInfo.Config;

public interface ICpmCallback {
    /**
     * 是否拦截该当前调度
     */
    @UiThread
    boolean onIntercept(Config config);

    /**
     * 渲染成功
     *
     */
    void onSuccess(Config config);

    /**
     * 渲染失败
     *
     */
    void onFailure(Config config, int errorCode);
}
