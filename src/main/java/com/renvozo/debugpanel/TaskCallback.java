/*
 * Single-method callback interface that signals a task has finished.
 */
package com.renvozo.debugpanel;

public interface TaskCallback {
    void onFinished();
}
