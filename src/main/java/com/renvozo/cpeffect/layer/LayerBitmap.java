package com.renvozo.cpeffect.layer;

import android.graphics.Bitmap;

/**
 * The bitmap of a layer and where its top left corner sits in the preview.
 */
public class LayerBitmap {

    private final Bitmap bitmap;
    private final float x;
    private final float y;

    public LayerBitmap(Bitmap bitmap, float x, float y) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
