/*
 * Runs tasks after a delay on one background thread, which the constructor starts, so the tasks
 * run one at a time off the calling thread.
 */
package com.renvozo.dns;

import android.os.Handler;
import android.os.HandlerThread;

public class DnsAsyncExecutor {

    public static DnsAsyncExecutor instance = new DnsAsyncExecutor();
    private final HandlerThread thread;
    private final Handler handler;

    public DnsAsyncExecutor() {
        thread = new HandlerThread("MTDnsAsync");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * The delay l is in milliseconds, counted from this call.
     */
    public void runDelayed(Runnable runnable, long l) {
       handler.postDelayed(runnable, l);
    }
}
