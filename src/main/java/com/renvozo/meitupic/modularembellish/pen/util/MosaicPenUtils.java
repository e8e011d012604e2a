/*
 * Turns a MosaicPen, or null for the eraser, into the arguments for
 * MTXXGLSurfaceView.setMosaicPen: mosaic type, texture path, dialog flag, source path and mask
 * path. A null pen uses the erase type with bundled "masco" assets. Otherwise getMosaicType
 * chooses the type and where each path comes from. The pen is applied only if its source path is
 * usable, and MosaicPenCallback then sets the brush size after the surface finishes.
 */
package com.renvozo.meitupic.modularembellish.pen.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.core.magicpen.MtPenGLSurfaceView;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.entities.MosaicPen;
import com.renvozo.meitupic.modularembellish.pen.view.MTXXGLSurfaceView;
import com.mt.util.file.FileUtils;

public class MosaicPenUtils {

    public static void applyMosaicPen(MosaicPen pen, @NonNull MTXXGLSurfaceView surface,
                                      final float size, final float altenateSize) {
        // Stays true unless a case below changes it, so the null-pen case and types 2, 0 and the
        // default case all pass true.
        boolean isNeedShowDialog = true;
        // This flag is never passed to the surface. It only lets the existence check below be
        // skipped for bundled paths and offline pens.
        final boolean isNeedAssetCopy;
        String sourcePath, sourcePapcPath, sourcePenPath;
        MtPenGLSurfaceView.MosaicType type = MtPenGLSurfaceView.MosaicType.MOSAIC_ERASE;
        if (pen == null) {
            sourcePapcPath = "masco/default.mtpe";
            sourcePenPath = "masco/eraseMask.png";
            sourcePath = "masco/eraseMask.png";
            isNeedAssetCopy = true;
        } else {
            // The type keeps its MOSAIC_ERASE default only in the default branch. Types 4 and 0
            // both map to MOSAIC_ALGORITHM, but 4 takes its paths from the pen while 0 uses
            // bundled masks.
            switch (pen.getMosaicType()) {
                case 4:
                    type = MtPenGLSurfaceView.MosaicType.MOSAIC_ALGORITHM;
                    sourcePath = pen.getSourcePath();
                    sourcePapcPath = pen.getSourceDiwenPath();
                    isNeedAssetCopy = !pen.isOnline();
                    isNeedShowDialog = !pen.isOnline();
                    break;

                case 3:
                    type = MtPenGLSurfaceView.MosaicType.MOSAIC_VIVA;
                    sourcePath = pen.getSourcePath();
                    sourcePapcPath = pen.getSourceDiwenPath();
                    isNeedAssetCopy = !pen.isOnline();
                    isNeedShowDialog = !pen.isOnline();
                    break;
                case 2:
                    type = MtPenGLSurfaceView.MosaicType.MOSAIC_TRANSPARENT_IMAGE;
                    sourcePath = pen.getSourcePath();
                    sourcePapcPath = "masco/default.mtpe";
                    isNeedAssetCopy = !pen.isOnline();
                    break;
                // Falls back to the bundled texture when the pen has no texture path. For example,
                // an online pen with a texture path gets that path and a false dialog flag, while
                // an online pen without one gets the default texture and true.
                case 1:
                    type = MtPenGLSurfaceView.MosaicType.MOSAIC_IMAGE;
                    sourcePath = pen.getSourcePath();
                    sourcePapcPath = pen.getSourceDiwenPath() != null ? pen.getSourceDiwenPath() : "masco/default.mtpe";
                    isNeedAssetCopy = !pen.isOnline();
                    // the bundled default texture is always treated as local
                    isNeedShowDialog = pen.getSourceDiwenPath() == null || !pen.isOnline();
                    break;
                case 0:
                    type = MtPenGLSurfaceView.MosaicType.MOSAIC_ALGORITHM;
                    sourcePath = "masco/penMask.png";
                    sourcePapcPath = "masco/default.mtpe";
                    isNeedAssetCopy = true;
                    break;
                default:
                    sourcePath = "masco/penMask.png";
                    sourcePapcPath = "masco/default.mtpe";
                    isNeedAssetCopy = true;
                    break;
            }
            // Every non-null pen uses the pen mask. Only the null-pen eraser uses the erase mask.
            sourcePenPath = "masco/penMask.png";
        }

        // An empty source path is always skipped. An online pen's file must already exist, while
        // bundled or offline sources pass without a file check.
        if (!TextUtils.isEmpty(sourcePath)
                && (FileUtils.isFileExist(sourcePath) || isNeedAssetCopy)) {
            surface.setMosaicPen(type, sourcePapcPath, isNeedShowDialog, sourcePath,
                    sourcePenPath, MosaicPenCallback.create(pen, surface, size, altenateSize));
        } else {
            // When skipped, no callback is created, so the brush size is not changed either.
            Debug.log("xyz", "file is not exit = " + sourcePath);
        }
    }
}
