/*
 * Adds an AlphaChannelTune child and uses it to blend each stroke into the bound FBO additively,
 * or subtractively in eraser mode. drawScrawlOverlay binds the current FBO, blends the stroke,
 * lets the subclass's renderToFbo compose the output, then calls drawBlurAreaAndScrawl whether or
 * not the index was valid.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;
import android.opengl.GLES20;

public abstract class AlphaScrawlGroup extends AbsBaseScrawlGroup {

    protected AlphaChannelTune alphaChannelTune;

    public AlphaScrawlGroup(Context context, int effectSize, int extraSize, int saveSize) {
        super(context, effectSize, extraSize, saveSize);
        alphaChannelTune = new AlphaChannelTune(context);
        addChild(alphaChannelTune);
    }

    @Override
    protected void drawScrawlOverlay() {
        // The index comes from fboStack; an invalid one skips blending and composing.
        int index = fboStack.getCurrentFboIndex();
        if (isValidFbo(index)) {
            bindFbo(index);
            isWithinBounds();
            renderToFbo(index);
        }
        drawBlurAreaAndScrawl();
    }

    /**
     * 设置路径索引
     */
    @Override
    protected void setIndices(short[] indices) {
        //设置新的索引在这里
        alphaChannelTune.setIndices(indices);
    }

    /**
     * 将当前笔触混合到透明通道，橡皮擦模式下做减法
     */
    protected void isWithinBounds() {
        // Without indices the blend state is left as it was.
        if (alphaChannelTune.hasIndices()) {

            if (scrawlMode == ScrawlMode.ERASER) {
                GLES20.glBlendEquation(GLES20.GL_FUNC_REVERSE_SUBTRACT);
            } else {
                GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            }

            // GL_ONE, GL_ONE adds the full source to the FBO value, or with reverse subtract
            // removes it from the value already there.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
            // Indices are cleared only after a real draw, so the next pass skips this stroke
            // instead of blending it twice.
            if (strokeVertices != null && strokeTexCoords != null) {
                // 获取手绘区域
                alphaChannelTune.draw(coverTexture, strokeVertices, strokeTexCoords);
                // 清空索引
                alphaChannelTune.clearIndices();
            }
            // Restores overwrite blending so later passes replace pixels rather than accumulate.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

            // Only eraser mode changed the equation, so only then is it set back to add.
            if (scrawlMode == ScrawlMode.ERASER) {
                GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            }
        }
    }
}
