/*
 * Composes the final image into FBO 0 by mixing the input texture, texture 1 and the current alpha
 * FBO through a ChannelMixTune. draw runs the parent's draw, then either runs pre-draw tasks and
 * draws by show mode when a bitmap texture is set, or shows the original.
 */
package com.renvozo.library.opengl.tune;

import android.content.Context;

import java.nio.FloatBuffer;

public class ChannelMixScrawlGroup extends AlphaScrawlGroup {

    protected ChannelMixTune channelMixTune;

    public ChannelMixScrawlGroup(Context context) {
        // Default sizes: 2 effect, 5 extra and 2 save, passed through to the parent group.
        this(context, 2, 5, 2);
    }

    public ChannelMixScrawlGroup(Context context, int effectSize, int extraSize, int saveSize) {
        super(context, effectSize, extraSize, saveSize);
        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialized.
        renderScrawl();
    }

    protected void renderScrawl() {
        channelMixTune = new ChannelMixTune(context);
        addChild(channelMixTune);
    }

    @Override
    protected void renderToFbo(int index) {
        bindFbo(0);
        channelMixTune.draw(inputTextureId, textures[1], textures[index],
                defaultVertexBuffer, defaultTexCoordBuffer);
    }

    protected void drawMagnifier() {
        drawOriginal();
    }

    @Override
    public void draw(int textureId, FloatBuffer vertex, FloatBuffer texture) {
        super.draw(textureId, vertex, texture);
        // Pre-draw tasks run again here, so any queued since super.draw are done before
        // drawByShowMode.
        if (bitmapTexture != 0) {
            runPreDrawTasks();
            drawByShowMode();

        } else {
            drawMagnifier();
        }
    }

    @Override
    protected void clearScrawl() {
        clearFbos(2);
    }
}
