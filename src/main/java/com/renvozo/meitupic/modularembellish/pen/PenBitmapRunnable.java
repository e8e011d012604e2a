/*
 * Captures an activity and a NativeBitmap when created and, when run, passes both to
 * IMGMagicPenActivity.applyBitmap. The bitmap reference is stored as given, so it is the object
 * that exists when the runnable actually executes that gets applied.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.core.types.NativeBitmap;

final class PenBitmapRunnable implements Runnable {
    private final IMGMagicPenActivity activity;
    private final NativeBitmap bitmap;

    private PenBitmapRunnable(IMGMagicPenActivity activity, NativeBitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    public static Runnable create(IMGMagicPenActivity activity, NativeBitmap bitmap) {
        return new PenBitmapRunnable(activity, bitmap);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.applyBitmap(this.activity, this.bitmap);
    }
}
