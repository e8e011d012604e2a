/*
 * Holds the process-wide FastdnsImpl; init and destroy are synchronized on the class, so a start
 * and a teardown never interleave, and FastdnsImpl.destroy also lands in destroy here.
 */
package com.renvozo.fastdns;

import android.content.Context;

import com.renvozo.fastdns.thread.TaskExecutor;

/**
 * Holds the one running fastdns of the process.
 */
public class FastdnsSingleton {

    private static volatile FastdnsImpl instance;

    /**
     * Creates fastdns with config on the first call; later calls return the running one.
     */
    public static synchronized Fastdns init(Context context, FastdnsConfig config) {
        // On any later call both context and config are ignored and the first config stays in
        // force.
        if (instance == null) {
            AppContextHolder.setContext(context);
            instance = new FastdnsImpl(config);
        }
        return instance;
    }

    /**
     * Stops the running fastdns, drops its cache and its threads; init may start a new one.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.stopWork();
            instance.clearCache();
            instance = null;
            // The executor is torn down only when an instance existed, so destroy with nothing
            // running does nothing.
            TaskExecutor.destroy();
        }
    }
}
