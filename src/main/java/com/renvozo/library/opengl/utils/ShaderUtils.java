/*
 * Compiles a vertex shader and a fragment shader, then links them into a program. Failures are
 * reported by logging the GL info log and returning 0. loadShader feeds createProgram, which
 * deletes both shader objects after linking because the program keeps its attached shaders until
 * it is deleted itself.
 */
package com.renvozo.library.opengl.utils;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Builds GL shader programs; to be called on the GL thread.
 */
public class ShaderUtils {

    private static final String TAG = "ShaderUtils";

    /** The linked program of the two shader sources, or 0 when either fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // Zero is GL's id for no object, so it also serves as the failure value that callers
        // check.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // While the shaders are attached, deleting them only flags them; GL frees them together
        // with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Zero here is GL_FALSE, meaning compilation failed. The shader is deleted so a failed
        // compile leaves no object behind.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
