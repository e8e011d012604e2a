/*
 * Wraps a later call to AlbumActivity.apply as a Runnable. The path, bitmap and face data are
 * captured when create is called and passed on unchanged when run executes.
 */
package com.renvozo.album2.ui;

final class AlbumApplyTask implements Runnable {
    private final String path;
    private final com.renvozo.core.types.NativeBitmap bitmap;
    private final com.renvozo.core.types.FaceData faceData;
    private final AlbumActivity activity;

    private AlbumApplyTask(AlbumActivity activity, String path, com.renvozo.core.types.NativeBitmap bitmap, com.renvozo.core.types.FaceData faceData) {
        this.activity = activity;
        this.path = path;
        this.bitmap = bitmap;
        this.faceData = faceData;
    }

    /**
     * Returns the task typed as a plain Runnable, so callers never see this class.
     */
    public static Runnable create(AlbumActivity activity, String path, com.renvozo.core.types.NativeBitmap bitmap, com.renvozo.core.types.FaceData faceData) {
        return new AlbumApplyTask(activity, path, bitmap, faceData);
    }

    @Override
    public void run() {
        activity.apply(path, bitmap, faceData);
    }
}
