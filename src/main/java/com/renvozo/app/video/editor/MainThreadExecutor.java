/*
 * Posts each task to the main looper through one shared handler, so it runs on the UI thread after
 * whatever is already queued there.
 */
package com.renvozo.app.video.editor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, after what is already queued there.
 */
public class MainThreadExecutor {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        HANDLER.post(task);
    }
}
