/*
 * Adapts the GL pen view's save-finished callback for the magic pen activity, handing the finished
 * native bitmap and the activity to IMGMagicPenActivity.handleSavedBitmap.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.core.magicpen.MtPenGLSurfaceView;
import com.renvozo.core.types.NativeBitmap;

final class MagicPenSaveCallback implements MtPenGLSurfaceView.FinishSave2NativeBitmap {
    private final IMGMagicPenActivity activity;

    private MagicPenSaveCallback(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static MtPenGLSurfaceView.FinishSave2NativeBitmap create(IMGMagicPenActivity activity) {
        return new MagicPenSaveCallback(activity);
    }

    @Override
    public void successfulSave2NativeBitmap(NativeBitmap result) {
        IMGMagicPenActivity.handleSavedBitmap(activity, result);
    }
}
