/*
 * Turns a View click into a call to AlbumActivity.onClick, adding a path, bitmap and face data
 * fixed when create is called. The same three values are passed on every click, along with the
 * view that was clicked.
 */
package com.renvozo.album2.ui;

import android.view.View;

final class AlbumClickListener implements View.OnClickListener {
    private final String path;
    private final com.renvozo.core.types.NativeBitmap bitmap;
    private final com.renvozo.core.types.FaceData faceData;
    private final AlbumActivity activity;

    private AlbumClickListener(AlbumActivity activity, String path, com.renvozo.core.types.NativeBitmap bitmap, com.renvozo.core.types.FaceData faceData) {
        this.activity = activity;
        this.path = path;
        this.bitmap = bitmap;
        this.faceData = faceData;
    }

    public static View.OnClickListener create(AlbumActivity activity, String path, com.renvozo.core.types.NativeBitmap bitmap, com.renvozo.core.types.FaceData faceData) {
        return new AlbumClickListener(activity, path, bitmap, faceData);
    }

    @Override
    public void onClick(View v) {
        activity.onClick(path, bitmap, faceData, v);
    }
}
