/*
 * Forwards drawing requests to NativeBitmap.draw, which does the copying, locking and blending.
 */
package com.renvozo.core.types;

import android.graphics.Rect;

/**
 * Draws onto a {@link NativeBitmap}.
 */
public class NativeCanvas {

    private final NativeBitmap target;

    public NativeCanvas(NativeBitmap target) {
        this.target = target;
    }

    /**
     * Draws the src part of the bitmap (all of it when null) over the dst part of the target (all
     * of it when null), blending by the bitmap's alpha.
     */
    public void drawBitmap(NativeBitmap bitmap, Rect src, Rect dst) {
        // A null target or bitmap makes the call do nothing; a null src or dst means the whole
        // image.
        if (target != null && bitmap != null) {
            target.draw(bitmap, src, dst);
        }
    }
}
