/*
 * Draws one texture through the texture shaders with a u_Matrix chosen per call: an FBO matrix, a
 * screen matrix or an animation matrix, each created lazily as identity. Both four-argument draws
 * repeat the BaseTune pass inline instead of calling drawBuffers, adding applyMatrix between
 * binding the texture and drawing. setMatrix replaces only the screen matrix; the FBO and
 * animation matrices are private and set only by their lazy getters, so they stay identity.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

public class TextureTune extends BaseTune {
    /**
     * Picks which stored matrix applyMatrix uploads; DRAW_TO_SCREEN is also the fallback for any
     * other value.
     */
    public enum DrawMode {
        DRAW_TO_SCREEN, DRAW_TO_FBO, DRAW_ANIM
    }

    //纹理
    protected int textureId;
    private int textureHandle;
    //FBO绘制用MATRIX
    private float[] fboMatrix = null;
    //Screen绘制用MATRIX
    private float[] screenMatrix = null;
    //动画绘制用MATRIX
    private float[] animMatrix = null;

    protected int matrixHandle;

    public TextureTune(Context context) {
        this(context, "texture_v", "texture_f");
    }

    public TextureTune(Context context, String mVertexShader, String mFragmentShader) {
        super(context, mVertexShader, mFragmentShader);
    }

    private float[] getFboMatrix() {
        if (fboMatrix == null) {
            fboMatrix = new float[16];
            Matrix.setIdentityM(fboMatrix, 0);
        }
        return fboMatrix;
    }

    private float[] getScreenMatrix() {
        if (screenMatrix == null) {
            screenMatrix = new float[16];
            Matrix.setIdentityM(screenMatrix, 0);
        }
        return screenMatrix;
    }

    private float[] getAnimMatrix() {
        if (animMatrix == null) {
            animMatrix = new float[16];
            Matrix.setIdentityM(animMatrix, 0);
        }
        return animMatrix;
    }

    @Override
    protected void onInit() {
        super.onInit();
        textureHandle = GLES20.glGetUniformLocation(programId, "texture");
        matrixHandle = GLES20.glGetUniformLocation(programId, "u_Matrix");
    }

    @Override
    public void draw(int textureId, FloatBuffer vertex, FloatBuffer texture) {
        // The three-argument draw always uses the screen matrix.
        draw(textureId, vertex, texture, DrawMode.DRAW_TO_SCREEN);
    }

    public void draw(int textureId, FloatBuffer vertex, FloatBuffer texture, DrawMode drawMode) {
        super.draw(textureId, vertex, texture);
        this.textureId = textureId;
        // Same steps as BaseTune.drawBuffers, with applyMatrix after glUseProgram because uniforms
        // go to the program in use.
        GLES20.glUseProgram(programId);
        runPreDrawTasks();
        if (!isInitialized()) {
            return;
        }

        setPositionAttribute(vertex);
        setTexCoordAttribute(texture);
        bindTextures();
        applyMatrix(drawMode);
        onDraw();
        disableAttributes();
    }

    /**
     * Boolean form: true uploads the FBO matrix and false the screen matrix; ScrawlTuneGroup
     * passes true for its FBO-to-FBO copies.
     */
    public void draw(int textureId, FloatBuffer vertex, FloatBuffer texture, boolean isFBO) {
        super.draw(textureId, vertex, texture);
        this.textureId = textureId;
        GLES20.glUseProgram(programId);
        runPreDrawTasks();
        if (!isInitialized()) {
            return;
        }

        setPositionAttribute(vertex);
        setTexCoordAttribute(texture);
        bindTextures();
        applyMatrix(isFBO);
        onDraw();
        disableAttributes();
    }

    /**
     * 应用matrix参数
     *
     * @param drawMode draw mode
     */
    protected void applyMatrix(DrawMode drawMode) {
        if (drawMode == DrawMode.DRAW_TO_FBO) {
            GLES20.glUniformMatrix4fv(matrixHandle, 1, false, getFboMatrix(), 0);
        } else if (drawMode == DrawMode.DRAW_ANIM) {
            GLES20.glUniformMatrix4fv(matrixHandle, 1, false, getAnimMatrix(), 0);
        } else {
            GLES20.glUniformMatrix4fv(matrixHandle, 1, false, getScreenMatrix(), 0);
        }
    }

    /**
     * 应用matrix参数
     *
     * @param isFbo draw mode，默认screen
     */
    protected void applyMatrix(boolean isFbo) {
        if (isFbo) {
            GLES20.glUniformMatrix4fv(matrixHandle, 1, false, getFboMatrix(), 0);
        } else {
            GLES20.glUniformMatrix4fv(matrixHandle, 1, false, getScreenMatrix(), 0);
        }
    }


    @Override
    public void setMatrix(float[] matrix) {
        // Stored by reference and used by every screen draw; null makes getScreenMatrix create a
        // fresh identity.
        this.screenMatrix = matrix;
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();
        // The sampler is always unit 0; an id of 0 skips the bind and leaves unit 0 as it was.
        if (textureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureHandle, 0);
        }
    }
}
