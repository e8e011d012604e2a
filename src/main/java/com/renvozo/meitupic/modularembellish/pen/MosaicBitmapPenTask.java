/*
 * Captures an activity, a native bitmap and a mosaic pen at creation, and when run passes that
 * bitmap and pen to the activity's applyBitmapPen.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.meitupic.materialcenter.core.entities.MosaicPen;

final class MosaicBitmapPenTask implements Runnable {

    private final IMGMosaicActivity activity;
    private final NativeBitmap bitmap;
    private final MosaicPen pen;

    private MosaicBitmapPenTask(IMGMosaicActivity activity, NativeBitmap bitmap, MosaicPen pen) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.pen = pen;
    }

    /**
     * Returns the plain Runnable type, so callers never depend on this class, whose constructor is
     * private.
     */
    public static Runnable create(IMGMosaicActivity activity, NativeBitmap bitmap, MosaicPen pen) {
        return new MosaicBitmapPenTask(activity, bitmap, pen);
    }

    @Override
    public void run() {
        activity.applyBitmapPen(bitmap, pen);
    }
}
