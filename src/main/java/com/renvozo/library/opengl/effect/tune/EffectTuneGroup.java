/*
 * Chains several effect groups, one per entry of the parent dict, feeding each group's
 * framebuffer-0 output into the next and drawing the final texture. refresh queues the chain pass
 * with addDestroyTask. draw runs those tasks after the base draw and before drawWithShowMode, so
 * drawResult shows the updated outputTexture. Named setters route a value to every group whose
 * EffectName matches.
 */
package com.renvozo.library.opengl.effect.tune;

import android.content.Context;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.tune.BaseTuneGroup;
import com.renvozo.library.opengl.tune.TextureTuneGroup;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class EffectTuneGroup extends TextureTuneGroup {

    private ArrayList<EffectTextureTuneGroup> groups = new ArrayList<EffectTextureTuneGroup>();
    /**
     * The texture drawResult shows: the last group's output after a chain pass, or textures[0]
     * after drawInputTexture.
     */
    private int outputTexture;

    public EffectTuneGroup(Context context, MteDict parentDict) {
        super(context);
        parseGroups(context, parentDict);
        for (EffectTextureTuneGroup group : groups) {
            addChild(group);
        }
    }

    private void parseGroups(Context context, MteDict parentDict){
        for (int index = 0 ; index < parentDict.size(); index++){
            MteDict dict = (MteDict) parentDict.objectForIndex(index);
            if (dict != null){
                EffectTextureTuneGroup group = new EffectTextureTuneGroup(context, dict);
                groups.add(group);
            }
        }
    }

    private void initTextures(){
        addDestroyTask(new Runnable() {
            @Override
            public void run() {
                // Each group has renderEffects queued and is then drawn at once so that task runs;
                // its textures[0] becomes the next group's input. With no groups, the input
                // texture itself becomes the output.
                int inputTextureId = EffectTuneGroup.this.inputTextureId;
                for (int i = 0; i < groups.size(); i++) {
                    EffectTextureTuneGroup group = groups.get(i);
                    group.updateOnGlThread();
                    group.draw(inputTextureId, inputVertexBuffer, inputTexCoordBuffer);
                    inputTextureId = group.getTextures()[0];
                }
                outputTexture = inputTextureId;
            }
        });
    }

    @Override
    public void draw(int textureId, FloatBuffer inputVertexBuffer, FloatBuffer inputTexCoordBuffer) {
        super.draw(textureId, inputVertexBuffer, inputTexCoordBuffer);
        runDestroyTasks();
        drawWithShowMode();
    }

    @Override
    public void readToBitmap(NativeBitmap bitmap) {
        if (groups != null){
            // Reads from the last group, whose framebuffer 0 holds the end of the chain after a
            // chain pass.
            EffectTextureTuneGroup group = groups.get(groups.size() - 1);
            group.readToBitmap(bitmap);
        }
    }

    /**
     * Every group whose name matches receives the value, and no match leaves everything unchanged.
     * inputTextureIndex is the pass index inside the group.
     */
    public void setFloatUniform(EffectTextureTune.FloatUniform uniform, String initName, int inputTextureIndex){
        for (EffectTextureTuneGroup group : groups) {
            if (group.initTextures().equals(initName)){
                group.setFloatUniform(uniform, inputTextureIndex);
            }
        }
    }

    public void setTextureParam(EffectTextureTune.TextureParam textureParam, String initName, int inputTextureIndex){
        for (EffectTextureTuneGroup group : groups) {
            if (group.initTextures().equals(initName)){
                group.setTextureParam(textureParam, inputTextureIndex);
            }
        }
    }

    @Override
    public void setShowMode(BaseTuneGroup.ShowMode showMode) {
        super.setShowMode(showMode);
        // Also passed to each child, since each child calls drawWithShowMode in its own draw.
        for (EffectTextureTuneGroup group : groups) {
            group.setShowMode(showMode);
        }
    }

    public void setTextureIndices(int[] indices, String initName, int inputTextureIndex){
        for (EffectTextureTuneGroup group : groups) {
            if (group.initTextures().equals(initName)){
                group.setTextureIndices(indices, inputTextureIndex);
            }
        }
    }

    @Override
    protected void drawInputTexture() {
        super.drawInputTexture();
        if (textures != null){
            outputTexture = textures[0];
        }
    }

    @Override
    protected void drawResult() {
        // Draws outputTexture rather than this group's own framebuffer, so the chain's result is
        // what appears.
        resetViewport();
        textureTune.draw(outputTexture, inputVertexBuffer, inputTexCoordBuffer);
    }

    /**
     * Only queues the chain pass; it runs during the next draw.
     */
    public void refresh(){
        initTextures();
    }
}
