/*
 * Keeps the working stroke alpha in FBO 2, merges it into the current history slot, and mixes the
 * input, texture 1 and that slot into FBO 0. renderFrame queues, for the next pass, the setup of
 * the next slot: a full clear when there is no current slot, a clear for redo, or else copying the
 * current slot into FBO 2. drawScrawlOverlay then blends the stroke into FBO 2, merges it with
 * applyScrawl and composes the output.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;

/**
 * 手动涂抹效果
 *
 */
public class ScrawlTuneGroup extends ChannelMixScrawlGroup {
    private CheckMaxTune checkMaxTune;
    private ClearColorTune clearColorTune;

    public ScrawlTuneGroup(Context context) {
        // 6 extra and 3 save, one more of each than ChannelMixScrawlGroup's defaults.
        super(context, 2, 6, 3);
        checkMaxTune = new CheckMaxTune(context);
        addChild(checkMaxTune);
        clearColorTune = new ClearColorTune(context);
        addChild(clearColorTune);
    }
    
    @Override
    public void renderFrame(boolean isRedo) {
        // Both indices are read when the frame is requested and captured by the task, so it works
        // on the slots current at this call, not at draw time.
        final int nextIndex = fboStack.getNextFboIndex();
        final int index = fboStack.getCurrentFboIndex();
        addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                // -1 means no current slot: clearFbos(2) runs, then FBO 3 is bound and filled with
                // the clear pass.
                if (-1 == index) {
                    clearFbos(2);
                    bindFbo(3);
                    clearColorTune.drawBuffers(defaultVertexBuffer, defaultTexCoordBuffer);
                } else if (isRedo) {
                    clearFbos(2);
                    bindFbo(nextIndex);
                    clearColorTune.drawBuffers(defaultVertexBuffer, defaultTexCoordBuffer);
                } else {
                    bindFbo(nextIndex);
                    clearColorTune.drawBuffers(defaultVertexBuffer, defaultTexCoordBuffer);
                    bindFbo(2);
                    textureTune.draw(textures[index], defaultVertexBuffer, defaultTexCoordBuffer, true);
                }
            }
        });
    }

    @Override
    public void setExtraTextureCount(int count) {
        // Two extra textures are reserved beyond what the caller asks for: FBO 2 and, last, the
        // target of the non-eraser merge.
        extraTextureCount = count + 2;
    }

    @Override
    protected void drawScrawlOverlay() {
        int index = fboStack.getCurrentFboIndex();
        if (isValidFbo(index)) {
            // FBO 2 is bound instead of the current slot, as the parent does, so the stroke lands
            // in the working alpha before the merge.
            bindFbo(2);
            isWithinBounds();
            applyScrawl(index);
            renderToFbo(index);
        }
        drawBlurAreaAndScrawl();
    }

    /**
     * 应用涂抹
     */
    private void applyScrawl(int index) {
        if (!isValidFbo(index)) {
            return;
        }
        // In eraser mode FBO 2 already holds the subtracted result, so it is copied straight into
        // the slot.
        if (scrawlMode == ScrawlMode.ERASER) {
            bindFbo(index);
            textureTune.draw(textures[2], defaultVertexBuffer, defaultTexCoordBuffer, true);
        } else {
            // Non-eraser merge takes the max with the stored alpha into the last FBO, so neither
            // input is also the target, copies it into the history slot, then back into FBO 2.
            int mergeFbo = textures.length - 1;
            bindFbo(mergeFbo);
            checkMaxTune.draw(textures[2], textures[index], defaultVertexBuffer, defaultTexCoordBuffer);
            bindFbo(index);
            textureTune.draw(textures[mergeFbo], defaultVertexBuffer, defaultTexCoordBuffer, true);
            bindFbo(2);
            textureTune.draw(textures[index], defaultVertexBuffer, defaultTexCoordBuffer, true);
        }
    }

    @Override
    protected void renderToFbo(int index) {
        // Same as the parent's pass, but an invalid index returns before textures[index] is read.
        if (!isValidFbo(index)) {
            return;
        }
        // 将原图，effect图，alpha图混合
        bindFbo(0);
        channelMixTune.draw(inputTextureId, textures[1], textures[index], defaultVertexBuffer, defaultTexCoordBuffer);
    }
}
