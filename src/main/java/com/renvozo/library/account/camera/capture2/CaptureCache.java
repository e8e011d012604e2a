/*
 * One process-wide instance holds a single bitmap reference. Setting it replaces the previous one
 * and this class never clears it, so the last photo stays reachable until overwritten.
 */
package com.renvozo.library.account.camera.capture2;

import android.graphics.Bitmap;

/**
 * Holds the last cropped card photo between the camera and its confirm screen.
 */
public class CaptureCache {

    private static final CaptureCache INSTANCE = new CaptureCache();

    private Bitmap bitmap;

    public static CaptureCache getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
