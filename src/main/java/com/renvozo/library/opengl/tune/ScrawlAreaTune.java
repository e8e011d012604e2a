/*
 * Shows the scrawled area by sampling a result texture and an alpha channel with the
 * show_scrawl_area shader, through texture_v with a 4x4 u_Matrix. draw stores both ids and runs
 * the BaseTune pass; bindTextures binds them to units 0 and 1, then sends animAlpha and the
 * matrix.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * 展示涂抹区域
 *
 */
public class ScrawlAreaTune extends BaseTune {

    private int resultTextureId;
    private int alphaTextureId;

    private int resultHandle;
    private int alphaChannelHandle;

    private float[] matrix = null;
    /**
     * Private with no setter, so the uniform is always 1.0.
     */
    private float animAlpha = 1.0f;
    private int animAlphaHandle;

    private int matrixHandle;

    public ScrawlAreaTune(Context context) {
        super(context, "texture_v", "scrawl/show_scrawl_area_f");
    }


    @Override
    protected void onInit() {
        super.onInit();
        resultHandle = GLES20.glGetUniformLocation(programId, "resultTexture");
        alphaChannelHandle = GLES20.glGetUniformLocation(programId, "alphaChannel");
        matrixHandle = GLES20.glGetUniformLocation(programId, "u_Matrix");
        animAlphaHandle = GLES20.glGetUniformLocation(programId, "animAlpha");
    }

    public void draw(int effectTextureId, int alpha, FloatBuffer vertex, FloatBuffer texture) {
        this.resultTextureId = effectTextureId;
        this.alphaTextureId = alpha;
        super.drawBuffers(vertex, texture);
    }

    @Override
    public void setMatrix(float[] matrix) {
        // Keeps the caller's array by reference, so later changes to it show up on the next draw;
        // null falls back to identity.
        this.matrix = matrix;
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();
        if (resultTextureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resultTextureId);
            GLES20.glUniform1i(resultHandle, 0);
        }
        if (alphaTextureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, alphaTextureId);
            GLES20.glUniform1i(alphaChannelHandle, 1);
        }
        GLES20.glUniform1f(animAlphaHandle, animAlpha);
        // One matrix, not transposed, so the 16 floats are read in column-major order.
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, getMatrix(), 0);
    }

    public float[] getMatrix() {
        // Created lazily as identity so the upload never gets null; e.g. after setMatrix(null) the
        // next pass builds a fresh identity.
        if (matrix == null) {
            matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
        }
        return matrix;
    }

}
