/*
 * Provides one process-wide handler thread for dispatch messages, created and started by a holder
 * class on the first getInstance call, so its looper is ready when handlers are built on it.
 */
package com.renvozo.business.ads.core.cpm.dispatch;

import android.os.HandlerThread;

/**
 * 请求分发器线程，用于处理请求分发的消息( handler msg )
 * @see NetworkDispatcher
 */
public final class DispatcherThread extends HandlerThread {

    public DispatcherThread(String name) {
        super(name);
    }

    public static DispatcherThread getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        static DispatcherThread instance = new DispatcherThread("cpm-dispatcher-thread");

        static {
            instance.start();
        }
    }
}
