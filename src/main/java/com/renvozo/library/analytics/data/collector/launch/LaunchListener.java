package com.renvozo.library.analytics.data.collector.launch;

import android.support.annotation.WorkerThread;

import com.renvozo.library.analytics.entity.LaunchEntity2;

/**
 * 此接口类将被 {@link LaunchCollector} 调用
 */
public interface LaunchListener {
    /**
     * 当启动数据产生时。
     *
     * @param launch 新的 launch 数据实体类
     */
    @WorkerThread
    void onLaunchStart(LaunchSubject target, LaunchEntity2 launch);

    /**
     * 当前 Launch 启动数据结束。如果 session stop，或者整个 app 进入到后台，当前 launch 启动数据会结束
     *
     * @param launch 结束的 launch 数据实体类
     */
    @WorkerThread
    void onLaunchStop(LaunchSubject target, LaunchEntity2 launch);
}
