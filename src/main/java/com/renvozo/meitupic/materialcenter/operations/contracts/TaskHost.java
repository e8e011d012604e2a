/*
 * Gives code a place to run Runnables and access to the Activity that hosts them.
 */
package com.renvozo.meitupic.materialcenter.operations.contracts;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * 用于执行任务并提供宿主 Activity 的接口
 */
public interface TaskHost {
    void execute(@NonNull Runnable runnable);

    Activity getHostActivity();
}
