/*
 * Blends an original and an effect texture with the mix_progress shader, sending the value from
 * setProgress as the alpha uniform. draw records both ids and runs the BaseTune pass; bindTextures
 * binds them to units 0 and 1 before sending the alpha.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class MixProgressTune extends BaseTune {

    private int originalTextureId, effectiveTextureId;
    private int originalTextureHandle;
    private int effectiveTextureHandle;
    /**
     * Starts at 0 until setProgress is called, and is sent unchanged on each pass.
     */
    private float progress; // 效果图透明度
    private int alphaHandle; // 效果图透明度句柄

    public MixProgressTune(Context context) {
        super(context, "base/common_v", "mix_progress_f");
    }

    @Override
    protected void onInit() {
        super.onInit();
        originalTextureHandle = GLES20.glGetUniformLocation(programId, "originalTexture");
        effectiveTextureHandle = GLES20.glGetUniformLocation(programId, "effectiveTexture");
        alphaHandle = GLES20.glGetUniformLocation(programId, "alpha");
    }

    /**
     * Takes effect on the next draw, since only bindTextures reads it.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void draw(int ori, int eff, FloatBuffer vertex, FloatBuffer texture) {
        originalTextureId = ori;
        effectiveTextureId = eff;
        super.drawBuffers(vertex, texture);
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();
        if (originalTextureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalTextureId);
            GLES20.glUniform1i(originalTextureHandle, 0);
        }
        if (effectiveTextureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, effectiveTextureId);
            GLES20.glUniform1i(effectiveTextureHandle, 1);
        }
        // Sent even when both ids are 0, so the shader always gets the current progress.
        GLES20.glUniform1f(alphaHandle, progress);
    }

}
