package com.renvozo.library.uxkit.util.thread;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.RequiresApi;

public class DefaultHandlerThread extends HandlerThread {
    private static volatile HandlerThread defaultThread;

    private DefaultHandlerThread() {
        super("DEFAULT_HANDLER_THREAD");
    }

    /**
     * Use independent handler thread for long time sequential tasks.
     *
     * @return the shared handler thread, created and started on first use
     */
    public static HandlerThread getDefaultThread() {
        // Double-checked locking; the volatile field makes sure other threads see a fully started
        // thread.
        if (defaultThread == null) {
            synchronized (DefaultHandlerThread.class) {
                if (defaultThread == null) {
                    HandlerThread thread = new DefaultHandlerThread();
                    thread.start();
                    defaultThread = thread;
                }
            }
        }
        return defaultThread;
    }

    /**
     * Returns the looper of the shared handler thread.
     */
    @Override
    public Looper getLooper() {
        // The shared thread is this instance, so its own looper is the shared thread's looper.
        return super.getLooper();
    }

    /**
     * Quits the shared handler thread and clears it, so that the next
     * {@link #getDefaultThread()} call creates a new one.
     *
     * @return the result of {@link HandlerThread#quit()} on the shared thread
     */
    @Override
    public boolean quit() {
        boolean result = super.quit();
        // Clearing the field lets getDefaultThread create and start a fresh thread later. This
        // step is not synchronized with getDefaultThread.
        defaultThread = null;
        return result;
    }

    /**
     * Safely quits the shared handler thread and clears it, so that the next
     * {@link #getDefaultThread()} call creates a new one.
     *
     * @return the result of {@link HandlerThread#quitSafely()} on the shared thread
     * @see #quit
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean quitSafely() {
        boolean result = super.quitSafely();
        defaultThread = null;
        return result;
    }
}
