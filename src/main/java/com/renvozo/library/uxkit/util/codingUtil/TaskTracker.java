/*
 * Writes a debug log line, tagged TaskTracker, made of the task name followed by " finished".
 */
package com.renvozo.library.uxkit.util.codingUtil;

import com.renvozo.library.util.Debug.Debug;

/**
 * Logs the end of a named background task.
 */
public class TaskTracker {

    public static void finish(String taskName) {
        Debug.d("TaskTracker", taskName + " finished");
    }
}
