/*
 * Runnable that calls RenderToView on one native pen; MTXXGLSurfaceView.renderPen passes it to
 * runOnDrawPen.
 */
package com.renvozo.meitupic.modularembellish.pen.view;

import com.renvozo.core.magicpen.NativeGLMagicPen;

final class RenderTask implements Runnable {

    private final NativeGLMagicPen pen;

    private RenderTask(NativeGLMagicPen pen) {
        this.pen = pen;
    }

    public static Runnable create(NativeGLMagicPen pen) {
        return new RenderTask(pen);
    }

    @Override
    public void run() {
        pen.RenderToView();
    }
}
