/*
 * Runnable that calls load on the captured AlbumActivity with a path fixed at create time, so
 * loading can be queued for later.
 */
package com.renvozo.album2.ui;

final class AlbumLoadTask implements Runnable {
    private final String path;
    private final AlbumActivity activity;

    private AlbumLoadTask(AlbumActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    public static Runnable create(AlbumActivity activity, String path) {
        return new AlbumLoadTask(activity, path);
    }

    @Override
    public void run() {
        activity.load(path);
    }
}
