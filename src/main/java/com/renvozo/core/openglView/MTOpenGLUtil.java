/*
 * Provides GL helpers shared by the core views. It holds a full-view quad and two
 * texture-coordinate sets, one for each row order. newTexture creates a texture and leaves it
 * bound with linear filtering and edge clamping. The loadTexture overloads then upload into that
 * bound texture, either empty storage of a given size or a bitmap's pixels.
 */
package com.renvozo.core.openglView;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.renvozo.library.opengl.utils.ShaderUtils;

/**
 * Quad coordinates, textures and programs for the core GL views; texture and program calls must
 * run on the GL thread.
 */
public class MTOpenGLUtil {

    /** The full-view quad: bottom left, bottom right, top left, top right. */
    public static final float[] VERTEX = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Texture coordinates of VERTEX for a texture whose first row is at the bottom (an fbo). */
    public static final float[] TEXTURE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Texture coordinates of VERTEX for a texture whose first row is at the top (a bitmap). */
    public static final float[] TEXTUREFlip = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /** A new empty RGBA texture of the given size. */
    public static int loadTexture(int width, int height) {
        // newTexture leaves the texture bound, so the null-data upload below allocates its storage
        // without filling it.
        int texture = newTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return texture;
    }

    /**
     * Loads the bitmap into the texture, or into a new one when texture is -1, and returns the
     * texture; the bitmap is recycled afterwards if asked.
     */
    public static int loadTexture(Bitmap bitmap, int texture, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            // Nothing is uploaded and the texture is returned as given, so -1 stays -1.
            return texture;
        }
        if (texture == -1) {
            texture = newTexture();
        } else {
            // An existing texture keeps its parameters, and the upload below replaces its storage
            // with the bitmap's size and pixels.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Recycling after the upload is possible because GL keeps its own copy of the uploaded
        // pixels.
        if (recycle) {
            bitmap.recycle();
        }
        return texture;
    }

    public static int loadProgram(String vertexSource, String fragmentSource) {
        return ShaderUtils.createProgram(vertexSource, fragmentSource);
    }

    private static int newTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering without mipmaps, together with clamp to edge, is what GLES 2 needs to
        // sample textures whose sides are not powers of two.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }
}
