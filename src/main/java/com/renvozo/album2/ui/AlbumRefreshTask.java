/*
 * Runnable that calls refresh on the captured AlbumActivity when run, so the call can be queued
 * for later.
 */
package com.renvozo.album2.ui;

final class AlbumRefreshTask implements Runnable {
    private final AlbumActivity activity;

    private AlbumRefreshTask(AlbumActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(AlbumActivity activity) {
        return new AlbumRefreshTask(activity);
    }

    @Override
    public void run() {
        activity.refresh();
    }
}
