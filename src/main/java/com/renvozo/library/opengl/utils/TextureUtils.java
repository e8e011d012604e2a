/*
 * Uploads a bitmap as a linear-filtered, edge-clamped 2D texture and deletes textures by id, with
 * 0 standing for both failure and no texture. loadTextureFromBitmap and loadTextureFromAssets both
 * lead into loadTexture, and releaseTexture leads into deleteTexture. Because deleteTexture
 * returns 0, callers can write id = deleteTexture(id) to clear their handle.
 */
package com.renvozo.library.opengl.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps into GL textures and deletes them; to be called on the GL thread.
 */
public class TextureUtils {

    /** A new 2D texture holding the bitmap, or 0; the bitmap is recycled afterwards if asked. */
    public static int loadTexture(Bitmap bitmap, boolean recycle) {
        // A recycled bitmap has no pixels left to upload, so it is treated like null.
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 samples non-power-of-two textures only with clamped wrapping and no mipmaps,
        // which these settings provide.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    public static int loadTextureFromBitmap(Bitmap bitmap, boolean recycle) {
        return loadTexture(bitmap, recycle);
    }

    /** A new texture holding the image at the assets path, or 0 when it cannot be read. */
    public static int loadTextureFromAssets(String path, AssetManager assets) {
        try (InputStream in = assets.open(path)) {
            // decodeStream returns null for data it cannot decode, and loadTexture turns that into
            // 0. The decoded bitmap is recycled after the upload because nothing else holds it.
            return loadTexture(BitmapFactory.decodeStream(in), true);
        } catch (IOException e) {
            return 0;
        }
    }

    /** Deletes the texture; returns 0, the id of no texture. */
    public static int deleteTexture(int texture) {
        // Skipping 0 makes repeated deletes of a cleared handle harmless.
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        return 0;
    }

    public static int releaseTexture(int texture) {
        return deleteTexture(texture);
    }
}
