/*
 * Shared GL helpers: a 4x4 identity matrix filled once in the static initializer, conversion of
 * float arrays to direct buffers, and logging of GL errors.
 */
package com.renvozo.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtils {
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    public static FloatBuffer toFloatBuffer(float[] array) {
        // Four bytes per float; the buffer is rewound to position 0 so reads start at the first
        // element.
        ByteBuffer buffer = ByteBuffer.allocateDirect(array.length * 4);
        // 注意： 使用ByteBuffer要设置ByteOrder为nativeOrder()
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = buffer.asFloatBuffer();
        floatBuffer.put(array);
        floatBuffer.position(0);
        return floatBuffer;
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        // Reads one error flag per call and logs it in hex; it never throws.
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("GLES20Utils", msg);
        }
    }
}
