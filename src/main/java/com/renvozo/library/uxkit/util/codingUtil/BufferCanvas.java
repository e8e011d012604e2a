/*
 * Draws into the given Bitmap; isForBuffer always returns true, so code holding a BufferCanvas can
 * tell it draws off-screen.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Canvas drawing into an off-screen buffer bitmap; drawables can tell it from the screen canvas.
 */
public class BufferCanvas extends Canvas {

    public BufferCanvas(Bitmap bitmap) {
        super(bitmap);
    }

    public boolean isForBuffer() {
        return true;
    }
}
