/*
 * Groups the preview renderer's callbacks. GLListener and SurfaceTextureListener bracket the
 * lifetimes of the GL context and the surface texture. BitmapCallback receives captured bitmaps.
 * TextureModifier receives a ModifierParams for each drawn frame, carrying the camera bytes, the
 * sizes, the orientation, the DoubleBuffer and the detector's FrameSlot. The private constructor
 * keeps the holder from being instantiated.
 */
package com.renvozo.flycamera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

/**
 * Callbacks of the preview renderer about its GL context, its surface texture, each drawn frame
 * and captured bitmaps.
 */
public final class PreviewCallbacks {

    private PreviewCallbacks() {
    }

    /** The frame being drawn: its camera bytes and size, the detector's result and the textures. */
    public static class ModifierParams {
        public byte[] bytes;
        public int width;
        public int height;
        public int size;
        public int orientation;
        public DoubleBuffer buffer;
        public FrameSlot slot;
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public interface GLListener {
        void onCreated();

        void onDestroyed();
    }

    public interface SurfaceTextureListener {
        void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed();
    }

    public interface TextureModifier {
        void onModify(ModifierParams params);
    }
}
