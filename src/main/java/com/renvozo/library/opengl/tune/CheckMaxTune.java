/*
 * Two-texture pass with the check_max fragment shader: draw takes a current and a previous channel
 * texture, bindTextures binds them to units 0 and 1 and sends maxValue. ScrawlTuneGroup uses it to
 * merge FBO 2 with a history FBO into a third FBO, so neither input is the target.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 比较当前帧和上一帧的透明度，返回最大值
 *
 */
public class CheckMaxTune extends BaseTune {

    private int curChannelHandle;
    private int preChannelHandle;
    private int maxValueHandle;
    private int curTextureId;
    private int preTextureId;
    /**
     * Private with no setter, so the uniform is always 0.5.
     */
    private float maxValue = 0.5f;

    public CheckMaxTune(Context context) {
        super(context, "base/common_v", "scrawl/check_max_f");
    }

    @Override
    protected void onInit() {
        super.onInit();
        curChannelHandle = GLES20.glGetUniformLocation(programId, "curChannelTexture");
        preChannelHandle = GLES20.glGetUniformLocation(programId, "preChannelTexture");
        maxValueHandle = GLES20.glGetUniformLocation(programId, "maxValue");
    }

    public void draw(int curTexture, int preTexture, FloatBuffer vertex, FloatBuffer texture) {
        this.curTextureId = curTexture;
        this.preTextureId = preTexture;
        super.drawBuffers(vertex, texture);
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();
        // A zero id skips that unit, so the texture left there by an earlier pass is sampled.
        if (curTextureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curTextureId);
            GLES20.glUniform1i(curChannelHandle, 0);
        }
        if (preTextureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, preTextureId);
            GLES20.glUniform1i(preChannelHandle, 1);
        }
        GLES20.glUniform1f(maxValueHandle, maxValue);
    }
}
