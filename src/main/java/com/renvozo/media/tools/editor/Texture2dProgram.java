/*
 * Compiles and links one of two GLSL ES programs and draws textured triangle strips with it. Both
 * programs share one vertex shader: one samples a regular 2D texture and the other an external OES
 * texture. The constructor picks the texture target and fragment shader together, links them, and
 * caches the attribute and uniform locations that draw2D later feeds. createTexture2D makes
 * textures on the same target, so they match the program's sampler. Every method issues GL
 * commands, so a GL context must be current on the calling thread, and draw2D leaves no program,
 * texture or vertex array enabled when it returns.
 */
package com.renvozo.media.tools.editor;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GL program that draws a textured quad: a 2D texture (watermarks) or an external texture
 * (decoded video frames).
 */
public class Texture2dProgram {
    /**
     * Chooses both the sampler type in the fragment shader and the texture target used for every
     * bind, so the two always agree.
     */
    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    /**
     * Positions are multiplied by uMVPMatrix. Texture coordinates go through uTexMatrix, so a
     * caller can flip, scale or crop the sampled area without changing the coordinate buffer.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * samplerExternalOES is only accepted after the GL_OES_EGL_image_external extension line,
     * which must come first; the rest matches the 2D shader.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Either GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES, reused for every bind and parameter call so
     * textures match the linked sampler.
     */
    private final int mTextureTarget;
    private int mProgramHandle;
    private final int muMVPMatrixLoc;
    private final int muTexMatrixLoc;
    private final int maPositionLoc;
    private final int maTextureCoordLoc;

    public Texture2dProgram(ProgramType programType) {
        if (programType == ProgramType.TEXTURE_EXT) {
            mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            mProgramHandle = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
        } else {
            mTextureTarget = GLES20.GL_TEXTURE_2D;
            mProgramHandle = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
        }
        // createProgram returns 0 on any compile or link failure, so the locations below are only
        // looked up on a linked program.
        if (mProgramHandle == 0) {
            throw new RuntimeException("Unable to create program");
        }
        // glGetAttribLocation and glGetUniformLocation return -1 for a name the linked program
        // does not use, and such values are stored as they come.
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
    }

    public void release() {
        // Must run with the same GL context current that created the program.
        GLES20.glDeleteProgram(mProgramHandle);
        mProgramHandle = -1;
    }

    /**
     * Creates a texture of this program's target with linear filtering and edge clamping.
     */
    public int createTexture2D() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20Utils.checkGlError("glGenTextures");
        GLES20.glBindTexture(mTextureTarget, textures[0]);
        // Linear filtering without mipmaps and clamp-to-edge wrapping are the settings external
        // textures accept, and they also suit non-power-of-two 2D textures in GLES 2.0.
        GLES20.glTexParameterf(mTextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(mTextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The new texture is still bound to the target when this returns.
        return textures[0];
    }

    public void draw2D(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                       int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                       int textureId, int texStride) {
        GLES20.glUseProgram(mProgramHandle);
        // Unit 0 is used because the sTexture uniform is never set and so keeps its default value
        // of 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTextureTarget, textureId);
        // Both matrices are read as column-major 4x4 arrays from offset 0, so each array needs at
        // least 16 floats.
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        // Each position has coordsPerVertex floats with vertexStride bytes between vertices, read
        // from the buffer's current position.
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        // Texture coordinates are always two floats per vertex, with texStride bytes between them.
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        // As a strip, 4 vertices from firstVertex 0 form two triangles, that is one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        // Disabling the arrays and unbinding texture and program restore neutral state, so later
        // drawing is not fed by these pointers.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glBindTexture(mTextureTarget, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Returns a linked program id, or 0 when either shader fails to compile or linking fails.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // loadShader reports a failed compile as 0.
        if (vertexShader == 0 || pixelShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A failed link deletes the program, so the only result is 0 and no program object is left
        // behind.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Compiles one shader and returns its id; on failure it deletes the shader and returns 0
     * without reading the compile log.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
