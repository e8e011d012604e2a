/*
 * Three-texture pass with the channel_mix fragment shader: draw stores the original, effect and
 * alpha texture ids and runs the BaseTune pass, and bindTextures puts them on units 0, 1 and 2 as
 * originalTexture, effectiveTexture and alphaChannel. ChannelMixScrawlGroup and ScrawlTuneGroup
 * use it to write their output into FBO 0.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class ChannelMixTune extends BaseTune {

    /**
     * Kept from one draw call to the next and read by bindTextures during the pass.
     */
    private int originalTextureId, effectiveTextureId, alphaTextureId;

    private int originalTextureHandle;
    private int effectiveTextureHandle;
    private int alphaChannelHandle;

    public ChannelMixTune(Context context) {
        super(context, "base/common_v", "scrawl/channel_mix_f");
    }

    @Override
    protected void onInit() {
        super.onInit();
        originalTextureHandle = GLES20.glGetUniformLocation(programId, "originalTexture");
        effectiveTextureHandle = GLES20.glGetUniformLocation(programId, "effectiveTexture");
        alphaChannelHandle = GLES20.glGetUniformLocation(programId, "alphaChannel");
    }

    public void draw(int ori, int eff, int alpha, FloatBuffer vertex, FloatBuffer texture) {
        originalTextureId = ori;
        effectiveTextureId = eff;
        alphaTextureId = alpha;
        super.drawBuffers(vertex, texture);
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();
        // An id of 0 skips that unit's bind and sampler uniform, leaving whatever texture an
        // earlier pass bound there, since disableAttributes unbinds only the active unit.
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
        if (alphaTextureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, alphaTextureId);
            GLES20.glUniform1i(alphaChannelHandle, 2);
        }
    }
}
