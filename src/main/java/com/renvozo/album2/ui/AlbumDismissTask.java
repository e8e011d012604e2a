/*
 * Runnable that calls dismiss on the captured AlbumActivity when run, so the call can be queued
 * for later.
 */
package com.renvozo.album2.ui;

final class AlbumDismissTask implements Runnable {
    private final AlbumActivity activity;

    private AlbumDismissTask(AlbumActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(AlbumActivity activity) {
        return new AlbumDismissTask(activity);
    }

    @Override
    public void run() {
        activity.dismiss();
    }
}
