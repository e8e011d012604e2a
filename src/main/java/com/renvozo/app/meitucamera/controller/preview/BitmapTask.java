/*
 * Wraps a bitmap and a callback in a Runnable whose run hands both to
 * PhotoProcessor.processBitmap, with create as the only way to build one.
 */
package com.renvozo.app.meitucamera.controller.preview;

import android.graphics.Bitmap;

final class BitmapTask implements Runnable {

    private final Bitmap bitmap;
    private final Runnable callback;

    private BitmapTask(Bitmap bitmap, Runnable callback) {
        this.bitmap = bitmap;
        this.callback = callback;
    }

    public static Runnable create(Bitmap bitmap, Runnable callback) {
        return new BitmapTask(bitmap, callback);
    }

    @Override
    public void run() {
        PhotoProcessor.processBitmap(bitmap, callback);
    }
}
