/*
 * Adapts the GL pen view's save-finished callback for the mosaic activity; when the native bitmap
 * arrives, it is handed with the activity and the stored pen to
 * IMGMosaicActivity.handleSavedMosaicBitmap.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.core.magicpen.MtPenGLSurfaceView;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.meitupic.materialcenter.core.entities.MosaicPen;

final class MosaicSaveCallback implements MtPenGLSurfaceView.FinishSave2NativeBitmap {
    private final IMGMosaicActivity activity;
    /**
     * Fixed at creation, so the handler gets the pen passed to create, even if the selection
     * changes before saving ends.
     */
    private final MosaicPen pen;

    private MosaicSaveCallback(IMGMosaicActivity activity, MosaicPen pen) {
        this.activity = activity;
        this.pen = pen;
    }

    public static MtPenGLSurfaceView.FinishSave2NativeBitmap create(IMGMosaicActivity activity, MosaicPen mosaicPen) {
        return new MosaicSaveCallback(activity, mosaicPen);
    }

    @Override
    public void successfulSave2NativeBitmap(NativeBitmap result) {
        IMGMosaicActivity.handleSavedMosaicBitmap(activity, pen, result);
    }
}
