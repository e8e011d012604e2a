/*
 * Runnable that calls reset on the captured AlbumActivity when run, so the call can be queued for
 * later.
 */
package com.renvozo.album2.ui;

final class AlbumResetTask implements Runnable {
    private final AlbumActivity activity;

    private AlbumResetTask(AlbumActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(AlbumActivity activity) {
        return new AlbumResetTask(activity);
    }

    @Override
    public void run() {
        activity.reset();
    }
}
