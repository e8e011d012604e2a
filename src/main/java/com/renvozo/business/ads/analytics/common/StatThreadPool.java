/*
 * A single named HandlerThread on which analytics tasks run, through a DelayHandler bound to its
 * Looper. The handler is created only in onLooperPrepared, so until the thread has been started
 * and its Looper prepared, postTask returns false and drops the task. Each post with a positive
 * delay also records that delay and its start time, so isDelayPending can tell StatHttpClient
 * whether a delay window is still open.
 */
package com.renvozo.business.ads.analytics.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 统计处理的线程队列<br/>
 * - 单例模式<br/>
 * - 提供延时任务的吞吐，以及判断是否有正在提交的延时任务<br/>
 */
public class StatThreadPool extends HandlerThread {

    private static class InstanceHolder {
        /**
         * The holder class defers creating the thread until getInstance() is first called.
         */
        private static StatThreadPool instance = new StatThreadPool("mtb-thread-report");
    }

    public static StatThreadPool getInstance() {
        return InstanceHolder.instance;
    }

    private DelayHandler handler;
    /**
     * These describe only the most recent post with a positive delay; zero-delay posts leave them
     * unchanged.
     */
    private long delayMillis;
    private long lastDelayStart;

    private StatThreadPool(String name) {
        super(name);
    }

    /**
     * 提交任务.<br/>
     * 任务将会被加入到时间队列中，并在指定的时间点被执行
     *
     * @param runnable 需要执行的任务
     * @param delay    任务的延迟时间（毫秒）
     *
     * @return 是否成功提交任务到消息队列
     */
    public boolean postTask(Runnable runnable, long delay) {
        // Example: a post with 60,000 ms at time T opens a window until T + 60,000; a later
        // positive delay restarts it from the new time.
        if (delay > 0) {
            delayMillis = delay;
            lastDelayStart = DeviceUtils.now();
        }
        if (runnable != null) {
            StatLogger.DEBUG("StatThreadPool", "runnable=" + runnable + " delay=" + delay);
        }
        if (handler != null) {
            return handler.postDelayed(runnable, delay);
        } else {
            return false;
        }
    }

    /**
     * 是否还有待执行的延时任务.
     *
     * @return 是否还有待执行的延时任务.
     */
    public boolean isDelayPending() {
        // With useFixedTime set, now() and lastDelayStart are both 1, so once any positive delay
        // has been posted this returns true on every call.
        if (DeviceUtils.now() < lastDelayStart + delayMillis) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 在HandlerThread的Looper被创建之后，需要手动进行Handler的初始化
     */
    @Override
    protected void onLooperPrepared() {
        // Runs on the new thread after its Looper exists, so tasks posted after this point execute
        // on that thread.
        if (handler == null) {
            handler = new DelayHandler(getLooper());
        }
    }

    /**
     * 时间队列的调度器Handler.
     */
    private static class DelayHandler extends Handler {

        DelayHandler(Looper looper) {
            super(looper);
        }

        /**
         * 在队列中调度一个Message的执行.
         *
         * @param msg 等待执行的Message.
         */
        @Override
        public void dispatchMessage(Message msg) {
            // The message's callback runs first and is logged afterwards, so the log line shows a
            // task that has already finished.
            super.dispatchMessage(msg);
            if (msg.getCallback() != null) {
                StatLogger.DEBUG("StatThreadPool", "runnable=" + msg.getCallback());
            }
        }
    }

}
