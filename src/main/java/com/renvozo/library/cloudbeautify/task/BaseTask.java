/*
 * Base for cancellable background jobs. run checks the cancel flag and calls the subclass's
 * doInBackground. It then records the elapsed milliseconds in the optional statistics listener,
 * keyed by the concrete class, and logs them. cancel sets the volatile flag once, then calls
 * onCancel so a subclass can abort its in-flight work from another thread.
 */
package com.renvozo.library.cloudbeautify.task;

import com.renvozo.library.cloudbeautify.statistics.StatisticsParams;
import com.renvozo.library.cloudbeautify.log.CloudLogger;

public abstract class BaseTask<T> {
    protected StatisticsParams listener;
    private volatile boolean cancelled =  false;

    /**
     * 设置数据统计监听器
     */
    public void setListener(StatisticsParams listener) {
        this.listener = listener;
    }

    protected abstract T doInBackground(Object... args);

    /**
     * 运行并计算任务耗时
     *
     * @return 任务执行结果
     */
    public T run(Object... args) {
        T result = null;
        long start = System.currentTimeMillis();
        // A task already cancelled skips the work, the timing and the statistics, and returns
        // null.
        if (!isCancelled()) {
            result = doInBackground(args);
            long cost = System.currentTimeMillis() - start;
            if (listener != null) {
                listener.putTypeValue(getClass(), (int) cost);
            }
            if (CloudLogger.isEnabled()) {
                CloudLogger.logDebug("task " + getClass().getSimpleName() + " run :" + cost + "ms");
            }

        }
        return result;
    }

    /**
     * 任务取消
     */
    protected abstract void onCancel();

    /**
     * 判断任务是否取消
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 取消任务
     */
    public void cancel() {
        if (isCancelled()) {
            return;
        }
        // The flag is set before onCancel runs, so loops in subclasses that poll isCancelled stop
        // even if onCancel only interrupts a request.
        cancelled = true;
        onCancel();
        CloudLogger.logDebug("task " + getClass().getSimpleName() + " canceled !");
    }
}
