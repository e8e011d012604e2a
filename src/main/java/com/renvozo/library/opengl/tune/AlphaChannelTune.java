/*
 * Draws an indexed triangle mesh with the alpha_channel fragment shader, sampling one texture as
 * maskTexture and sending a fixed opacity. Callers give a stroke's indices with setIndices, then
 * call draw, which records the texture and runs the BaseTune pass whose bindTextures and onDraw
 * hooks are overridden here.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class AlphaChannelTune extends BaseTune {

    /**
     * Null means there is no stroke to draw: hasIndices returns false and onDraw issues no draw
     * call.
     */
    private short[] indices;
    private ShortBuffer indexBuffer;

    private int textureId;
    private int maskTextureHandle;
    /**
     * Private with no setter, so every pass sends 1/30 as the opacity uniform.
     */
    private float opacityValue = 1f / 30f;
    private int opacityHandle; // 覆盖层透明度句柄

    public AlphaChannelTune(Context context) {
        super(context, "base/common_v", "scrawl/alpha_channel_f");
    }

    @Override
    protected void onDraw() {
        if (indices != null) {
            // The count is the number of indices, e.g. two triangles take 6, read as unsigned
            // shorts from indexBuffer.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length,
                    GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        maskTextureHandle = GLES20.glGetUniformLocation(programId, "maskTexture");
        opacityHandle = GLES20.glGetUniformLocation(programId, "opacity");
    }

    @Override
    public void draw(int textureId, FloatBuffer vertex, FloatBuffer texture) {
        this.textureId = textureId;
        super.drawBuffers(vertex, texture);
    }

    public void setIndices(short[] inIndices) {
        if (inIndices == null) {
            return;
        }
        indices = inIndices;
        // Two bytes per short; a direct buffer in native order is used because GL reads the buffer
        // memory itself.
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        // Rewound after put, since glDrawElements starts reading at the buffer's current position.
        indexBuffer.put(indices).position(0);
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();
        // A texture id of 0 skips the mask bind, but the opacity uniform is still sent.
        if (textureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(maskTextureHandle, 0);
        }
        GLES20.glUniform1f(opacityHandle, opacityValue);
    }

    public boolean hasIndices() {
        return indices != null;
    }

    /**
     * Only the array is dropped; the buffer is kept and rewound, and hasIndices then returns
     * false.
     */
    public void clearIndices() {
        indices = null;
        indexBuffer.clear();
    }
}
