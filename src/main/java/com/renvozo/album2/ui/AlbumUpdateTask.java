/*
 * Runnable that calls update on the captured AlbumActivity when run, so the call can be queued for
 * later.
 */
package com.renvozo.album2.ui;

final class AlbumUpdateTask implements Runnable {
    private final AlbumActivity activity;

    private AlbumUpdateTask(AlbumActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(AlbumActivity activity) {
        return new AlbumUpdateTask(activity);
    }

    @Override
    public void run() {
        activity.update();
    }
}
