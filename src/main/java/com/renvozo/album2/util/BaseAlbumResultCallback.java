/*
 * onResult is final and only forwards its four arguments to onAlbumResult, so subclasses implement
 * onAlbumResult and cannot change the hand-off.
 */
package com.renvozo.album2.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Base for result callbacks outside the album module: the album's result is handed on as is.
 */
public abstract class BaseAlbumResultCallback implements AlbumResultCallback {

    @Override
    public final void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
        onAlbumResult(activity, requestCode, resultCode, data);
    }

    public abstract void onAlbumResult(Activity activity, int request, int result, Intent data);
}
