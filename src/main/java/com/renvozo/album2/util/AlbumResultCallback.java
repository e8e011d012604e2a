/*
 * A single method that receives the activity plus the request code, result code and intent, in the
 * same order as onActivityResult's arguments.
 */
package com.renvozo.album2.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives the album's result; AlbumActivity creates the implementation by class name
 * (EXTRA_ALBUM_RESULT_CALLBACK_CLASS_NAME), so it needs a public no-argument constructor.
 */
public interface AlbumResultCallback {
    void onResult(Activity activity, int requestCode, int resultCode, Intent data);
}
