/*
 * Runs a tagged task in the background. execute ignores calls with an empty tag or a null
 * runnable. Otherwise it wraps the pair in PoolParameters and hands it to PoolState.Execute, which
 * submits it to the shared pool and records its future.
 */
package com.renvozo.business.ads.core.asyn;

import android.text.TextUtils;

import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 异步管理类
 */
public final class AsyncPool {
    private static final boolean DEBUG = LogUtils.isEnabled;

    private static void dispatch(final PoolState poolState, final PoolParameters parameters) {

        if (poolState != null) {
            poolState.process(parameters);
        }
    }

    public static void execute(String tag, final Runnable runnable) {
        if (TextUtils.isEmpty(tag) || runnable == null) {
            return;
        }
        PoolParameters parameters = PoolParameters.create()
                .setTag(tag)
                .setRunnable(runnable);
        if (DEBUG) {
            LogUtils.i("AsyncPool", "AsyncPool execute tag : " + tag);
        }
        dispatch(PoolState.Execute, parameters);
    }
}
