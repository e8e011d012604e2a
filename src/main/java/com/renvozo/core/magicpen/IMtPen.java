/*
 * Defines a drawing surface for the magic and mosaic pens. Finger events build strokes and undo
 * and redo step through them. Backgrounds, pen settings and saved results are handed over with the
 * callback types of MtPenGLSurfaceView.
 */
package com.renvozo.core.magicpen;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

/**
 * A surface the magic and mosaic pens draw on.
 */
public interface IMtPen {

    /**
     * Tell whether undo and redo have a step to move to.
     */
    boolean isCanRedo();

    boolean isCanUndo();

    /**
     * A stroke reaches the surface as a down, then moves, then an up.
     */
    void onFingerDown(float x, float y);

    void onFingerMove(float x, float y);

    void onFingerUp(float x, float y);

    void redo(MtPenGLSurfaceView.FinishRedo callback);

    void undo(MtPenGLSurfaceView.FinishUndo callback);

    void releaseGL();

    /**
     * Results come back through the callback, as an Android Bitmap or as a NativeBitmap.
     */
    void save2Bitmap(MtPenGLSurfaceView.FinishSave2Bitmap callback);

    void save2NativeBitmap(MtPenGLSurfaceView.FinishSave2NativeBitmap callback);

    void setBackground(Bitmap bitmap, MtPenGLSurfaceView.FinishSetBitmapBackgroundCallback callback);

    void setBackground(NativeBitmap bitmap, MtPenGLSurfaceView.FinishSetNativeBitmapBackgroundCallback callback);

    void setBackgroundColor(int red, int green, int blue, int alpha);

    void setDensity(float density);

    /**
     * The pen setters share their parameters, and the mosaic setter also takes a type and a mask
     * file path.
     */
    void setMagicDoubleColorPen(String configFilePath, boolean fromAssets, String filePath, MtPenGLSurfaceView.FinishSetMtPen callback);

    void setMagicPen(String configFilePath, boolean fromAssets, String filePath, MtPenGLSurfaceView.FinishSetMtPen callback);

    void setMosaicPen(MtPenGLSurfaceView.MosaicType type, String configFilePath, boolean fromAssets, String filePath,
                      String maskFilePath, MtPenGLSurfaceView.FinishSetMtPen callback);

    void setMtPenColor(int red, int green, int blue, int alpha);

    void setMtPenSize(float size);
}
