/*
 * Compiles a program that draws one textured quad and keeps its attribute and uniform locations.
 * Each draw binds the target framebuffer, feeds the vertices and matrices, draws four vertices as
 * a triangle strip, and then unbinds everything again. Construction, draw and release must run on
 * the thread that holds the GL context the program was made in.
 */
package com.renvozo.flycamera;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The shader program the texture renderers draw a texture with (named so by its callers): type 0
 * samples the camera's external (OES) texture, the other types a 2D texture. A draw turns the quad
 * by a 2x2 matrix and the texture coordinates by a 4x4 matrix. Needs a current GL context.
 */
public class FaceDetector2 {
    /**
     * The quad position is multiplied by a 2x2 matrix in clip space. The texture coordinate is
     * extended to (s, t, 0, 1) so that a 4x4 matrix can also translate it, which the rotations
     * about the texture centre need.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "uniform mat2 uVertexMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = vec4(uVertexMatrix * aPosition, 0.0, 1.0);\n"
                    + "    vTexCoord = (uTexMatrix * vec4(aTexCoord, 0.0, 1.0)).xy;\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";
    /**
     * External OES textures need their own sampler type and the extension line, so the camera
     * texture uses this shader instead of the 2D one.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES uTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";

    private int program;
    private final int position;
    private final int texCoord;
    private final int vertexMatrix;
    private final int texMatrix;
    private final int texture;

    public FaceDetector2(int type) {
        // Type 0 selects the OES fragment shader, and any other value selects the 2D one.
        program = GLUtils.createProgram(VERTEX_SHADER, type == 0 ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER);
        // Locations are looked up once here and reused by every draw.
        position = GLES20.glGetAttribLocation(program, "aPosition");
        texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertexMatrix = GLES20.glGetUniformLocation(program, "uVertexMatrix");
        texMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        texture = GLES20.glGetUniformLocation(program, "uTexture");
    }

    /** Draws textures[0] of the given target into the framebuffer (0: the current surface). */
    public void draw(FloatBuffer vertices, FloatBuffer texCoords, int[] textures, int target, int framebuffer,
                     float[] quadMatrix, float[] textureMatrix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glUseProgram(program);
        // Rewinding to position 0 matters because glVertexAttribPointer reads a client buffer from
        // its current position.
        vertices.position(0);
        // Two floats per vertex, tightly packed (stride 0), so vertices and texCoords each hold
        // four x,y pairs in triangle-strip order.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(position);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoord);
        // quadMatrix needs at least 4 floats and textureMatrix at least 16, both column-major as
        // in GlConstants.
        GLES20.glUniformMatrix2fv(vertexMatrix, 1, false, quadMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrix, 1, false, textureMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textures[0]);
        // The sampler is set to unit 0 to match the texture unit made active just above.
        GLES20.glUniform1i(texture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // The attributes, the texture and the program are unbound after drawing, so later GL code
        // starts with none of them bound.
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
        // When the target was 0, framebuffer 0 is already bound, so only an offscreen target needs
        // binding back to 0.
        if (framebuffer != 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }
}
