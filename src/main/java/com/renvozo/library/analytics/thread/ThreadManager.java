/*
 * Provides a process-wide worker thread with its Handler, created lazily through double-checked
 * locking on a volatile instance. Tasks run one at a time in queue order; postAtFront jumps the
 * queue and remove withdraws queued copies of a runnable. block and resume share blockLock and the
 * blocked flag to pause the queue, and addIdleTask hooks into the worker's message queue.
 */
package com.renvozo.library.analytics.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

/**
 * The SDK's one worker thread: every collector posts its database and network work here, so the
 * work runs in order. block() holds the queue until resume(). A task that throws is logged and the
 * thread goes on with the next one.
 */
public class ThreadManager {

    /**
     * volatile makes the fully built instance visible to threads that skip the synchronized block.
     */
    private static volatile ThreadManager instance;

    private HandlerThread thread;
    private Handler handler;
    private final Object blockLock = new Object();
    private boolean blocked = false;

    private ThreadManager() {
        init();
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the worker thread, or a new one when the last one has ended.
     */
    public synchronized void init() {
        // Synchronized so concurrent calls cannot start two threads; while the thread lives,
        // further calls, such as the one in AnalyticsCore's constructor, do nothing.
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("MTAnalytics-ThreadManager");
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    try {
                        super.dispatchMessage(msg);
                    } catch (Throwable t) {
                        Log.e("ThreadManager", "Task failed", t);
                    }
                }
            };
        }
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void postAtFront(Runnable runnable) {
        handler.postAtFrontOfQueue(runnable);
    }

    public void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Queues a task that holds the thread until resume() is called.
     */
    public void block() {
        synchronized (blockLock) {
            // A second block() before resume() returns here without queuing another holding task.
            if (blocked) {
                return;
            }
            blocked = true;
        }
        // The flag is set before the task is queued, so a resume() that arrives before the task
        // runs lets it return at once instead of waiting.
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (blockLock) {
                    // The flag is checked again after each wakeup, so a spurious wakeup does not
                    // release the queue.
                    while (blocked) {
                        try {
                            blockLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        });
    }

    public void resume() {
        synchronized (blockLock) {
            blocked = false;
            // notifyAll wakes the holding task; resume without a prior block just leaves the flag
            // false.
            blockLock.notifyAll();
        }
    }

    /**
     * The task runs on the worker thread each time its queue becomes empty.
     */
    public void addIdleTask(final IdleTask task) {
        post(new Runnable() {
            @Override
            public void run() {
                // Registered from inside a posted task because Looper.myQueue() returns the queue
                // of the calling thread, which must be the worker's.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        task.onIdle();
                        // Returning true keeps the handler registered, so the task runs at every
                        // idle point instead of once.
                        return true;
                    }
                });
            }
        });
    }

    public interface IdleTask {
        void onIdle();
    }
}
