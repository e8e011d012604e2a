/*
 * Runnable that calls refresh on the held FramePreviewController when run, so a refresh can be
 * queued as a task.
 */
package com.renvozo.meitupic.modularembellish.frame;

final class SelectorRefreshTask implements Runnable {

    private final FramePreviewController callback;

    private SelectorRefreshTask(FramePreviewController callback) {
        this.callback = callback;
    }

    public static Runnable create(FramePreviewController callback) {
        return new SelectorRefreshTask(callback);
    }

    @Override
    public void run() {
        callback.refresh();
    }
}
