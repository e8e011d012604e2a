/*
 * A plain View that paints the mask drawable over its own area, sized to the view's width and
 * height. It draws nothing until both a patched world and a mask drawable have been set.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Drawn over the patch views of a world view: the selection, outline and invaded borders of the
 * world's patches.
 */
public class WorldMaskView extends View {
    private PatchedWorld patchedWorld;
    private PatchedWorldDrawable2 maskDrawable;

    public WorldMaskView(Context context) {
        super(context);
    }

    public void setPatchedWorld(PatchedWorld patchedWorld) {
        this.patchedWorld = patchedWorld;
    }

    public void setPatchedWorldMaskDrawable(PatchedWorldDrawable2 maskDrawable) {
        this.maskDrawable = maskDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The patched world is never passed to the drawable; it only gates drawing, so a view with
        // a drawable but no world stays blank.
        if (patchedWorld != null && maskDrawable != null) {
            // in the view's size: drawn in software, the canvas is the whole window's
            maskDrawable.draw(canvas, getWidth(), getHeight());
        }
    }
}
