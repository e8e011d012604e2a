/*
 * Receives the surface's FinishSetMtPen callback after MosaicPenUtils sets a mosaic pen, then sets
 * the brush size. The size chosen depends on whether a pen was supplied.
 */
package com.renvozo.meitupic.modularembellish.pen.util;

import com.renvozo.core.magicpen.MtPenGLSurfaceView;
import com.renvozo.meitupic.materialcenter.core.entities.MosaicPen;
import com.renvozo.meitupic.modularembellish.pen.view.MTXXGLSurfaceView;

final class MosaicPenCallback implements MtPenGLSurfaceView.FinishSetMtPen {
    private final MosaicPen pen;
    private final MTXXGLSurfaceView view;
    private final float size;
    private final float altenateSize;

    private MosaicPenCallback(MosaicPen pen, MTXXGLSurfaceView view, float size, float altenateSize) {
        this.pen = pen;
        this.view = view;
        this.size = size;
        this.altenateSize = altenateSize;
    }

    public static MtPenGLSurfaceView.FinishSetMtPen create(MosaicPen pen, MTXXGLSurfaceView view, float size, float altenateSize) {
        return new MosaicPenCallback(pen, view, size, altenateSize);
    }

    @Override
    public void successfulSetMtPen() {
        // A null pen is the eraser case in MosaicPenUtils and gets size. Any real mosaic pen gets
        // altenateSize.
        if (pen == null) {
            view.setMtPenSize(this.size);
        } else {
            view.setMtPenSize(this.altenateSize);
        }
    }
}
