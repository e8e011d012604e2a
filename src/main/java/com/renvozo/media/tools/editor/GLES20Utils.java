/*
 * Shared GL helpers: an identity matrix filled once when the class loads, direct float buffers for
 * vertex data, and an error check that logs and throws.
 */
package com.renvozo.media.tools.editor;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLES20Utils {
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, direct and in native byte order as GL client arrays need; the
        // position is reset to 0 so reading starts at the first value.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // The GL error code is shown in hex after the operation name.
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("GLES20Utils", msg);
            throw new RuntimeException(msg);
        }
    }
}
