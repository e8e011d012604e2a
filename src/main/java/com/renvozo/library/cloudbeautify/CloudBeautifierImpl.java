/*
 * Runs beautify requests on TaskExecutor and keeps a map of live tasks keyed by each request's
 * cache key. beautify first checks that a config and an effect bean exist and that no uncancelled
 * task already holds the key, reporting failures straight to the callback. It then registers a
 * BeautifyHandleTask and queues a ResultNotifier that runs and unregisters it. clearCache wipes
 * the cache directory and the response cache in the background.
 */
package com.renvozo.library.cloudbeautify;

import android.support.annotation.Nullable;

import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.cloudbeautify.log.TaskExecutor;
import com.renvozo.library.cloudbeautify.task.BaseTask;
import com.renvozo.library.cloudbeautify.task.BeautifyHandleTask;
import com.renvozo.library.cloudbeautify.task.ResponseCache;
import com.renvozo.library.cloudbeautify.util.FileUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 实现类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class CloudBeautifierImpl extends CloudBeautifier {

    // Every access goes through synchronized(tasks), since executor threads remove entries while
    // callers add them.
    private final HashMap<String, BaseTask> tasks = new HashMap<>();

    private class ResultNotifier implements Runnable {

        private BeautifyHandleTask task;

        private BeautifyTask request;

        public ResultNotifier(BeautifyHandleTask task, BeautifyTask request) {
            super();
            this.task = task;
            this.request = request;
        }

        @Override
        public void run() {
            // The task runs synchronously on the executor thread; a null result is logged as
            // false.
            Boolean result = (Boolean) task.run();
            CloudLogger.logDebug("Beautify Result : " + (result == null ? false : result));
            // Removes the entry only if it is still this task, so a newer task registered under
            // the same key after this one was cancelled keeps its slot.
            removeTask(request.getCacheKey(), task);
        }

    }

    private void putTask(String key, BaseTask task) {
        synchronized (tasks) {
            if (task != null) {
                tasks.put(key, task);
            }
        }
    }

    private void removeTask(String key, BaseTask task) {
        synchronized (tasks) {
            BaseTask cur = tasks.get(key);
            if (cur != null) {
                if (cur.equals(task)) {
                    tasks.remove(key);
                }
            }
        }

    }

    // Returns 10000 for a missing library config or effect bean, and 10001 when the key is already
    // running. Without a callback, a missing effect bean still ends at the final return false.
    private boolean canStart(BeautifyTask request, BeautifyCallback callback) {
        if (config == null) {
            if (callback != null) {
                callback.onResult(new BeautifyResult(10000, "config is null !"));
            }
            return false;
        } else if (request.getConfig() == null) {
            if (callback != null) {
                callback.onResult(new BeautifyResult(10000, "beautify bean is null!"));
                return false;
            }
        } else {
            if (!isTaskRunning(request.getCacheKey())) {
                return true;
            } else {
                if (callback != null) {
                    callback.onResult(new BeautifyResult(10001, "task already exists !"));
                }
                return false;
            }
        }
        return false;
    }


    private boolean isTaskRunning(String key) {
        boolean isRunning = false;
        synchronized (tasks) {
            BaseTask task = tasks.get(key);
            if (task != null) {
                // A cancelled task left in the map does not block a new request with the same key.
                isRunning = !task.isCancelled();
            }
        }
        return isRunning;
    }


    @Override
    public BaseTask beautify(BeautifyTask request, @Nullable BeautifyCallback callback) {
        if (canStart(request, callback)) {
            BeautifyHandleTask task = new BeautifyHandleTask(config, request, callback);
            // Registered before queuing, so a second call with the same key is refused even if the
            // first has not started.
            putTask(request.getCacheKey(), task);
            TaskExecutor.execute(new ResultNotifier(task, request));
            return task;
        }
        return null;
    }

    @Override
    public void clearCache() {
        if (config == null) {
            CloudLogger.logError("config is null !");
            return;
        }
        final String cacheDir = config.getCacheDir();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = FileUtils.deleteTree(new File(cacheDir), false, true);
                ResponseCache.clear();
                CloudLogger.logDebug("clearCache " + isSuccess);
            }
        });

    }
}
