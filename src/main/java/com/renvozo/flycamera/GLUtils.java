/*
 * OpenGL ES 2.0 helpers for building shader programs, packing vertex data and creating textures,
 * plus a native pixel readback. createProgram compiles both shaders through compileShader and
 * links them, returning 0 at a failed compile or link. createExternalTextures and
 * createTexture2DTextures both go through one genTextures that allocates names and sets wrap and
 * filter parameters, and the width/height overload then gives each 2D texture RGBA storage. The GL
 * calls act on whatever context is current on the calling thread. Loading the class also loads the
 * native library named YUVWrapper.
 */
package com.renvozo.flycamera;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLUtils {
	static {
		System.loadLibrary("YUVWrapper");
	}
	/**
	 * Returns the shader name, or 0 after logging the info log and deleting the shader when
	 * compilation fails.
	 */
	public static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("FLY_GLUtils", "Could not compile shader " + shaderType + ":");
            Log.e("FLY_GLUtils", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = GLUtils.compileShader(
                GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        int pixelShader = GLUtils.compileShader(
                GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            // The vertex shader was already created, so it is deleted before giving up.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }


        int program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e("FLY_GLUtils", "Could not create program");
        }

        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("FLY_GLUtils", "Could not link program: ");
            Log.e("FLY_GLUtils", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Deleting after linking is allowed: attached shaders are only flagged and freed once the
        // program is deleted, so a linked program stays usable.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);

        return program;
    }

	public static FloatBuffer createFloatBuffer(float[] coords) {
		// Allocate a direct ByteBuffer, using 4 bytes per float, and copy
		// coords into it.
		ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
		// Native byte order lets GL read the floats as written; 8 coordinates take 32 bytes.
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(coords);
		// put advances the position, so it is rewound for readers to start at the first float.
		fb.position(0);
		return fb;
	}
	
	public static void createExternalTextures(int[] textures){
		genTextures(textures, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
	}
	
	/**
	 * Storage is RGBA bytes with no initial data, so each texture takes width*height*4 bytes,
	 * 1,228,800 for 640x480. The last texture stays bound to GL_TEXTURE_2D.
	 */
	public static void genTextures(int[] textures, int width, int height) {
		createTexture2DTextures(textures);
		
		for (int i = 0; i < textures.length; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		}
    }
	
	public static void genTextures(int[] textures, int target, int wrap, int filterMode) {
		// Every name gets the same wrap and filter settings on both axes; the array is filled in
		// place, and the last texture stays bound to target.
		GLES20.glGenTextures(textures.length, textures, 0);
		for (int i = 0; i < textures.length; i++) {
			GLES20.glBindTexture(target, textures[i]);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filterMode);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filterMode);
		}
	}

	public static void createTexture2DTextures(int[] textures) {
		genTextures(textures, GLES20.GL_TEXTURE_2D, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
	}
	
	public static native void readPixels(int x, int y, int width, int height, int format,
            int type, int pixels);
}
