/*
 * Turns one effect description into a chain of EffectTextureTune passes and renders them by
 * ping-ponging between two framebuffers. parseEffects reads the EffectGroup list and builds one
 * pass per entry with its shaders, materials and uniforms; the passes and a trailing
 * MixProgressTune become children. updateOnGlThread queues renderEffects, and draw runs it after
 * the base draw, so the chain output lands in framebuffer 0 before drawWithShowMode. The parsed
 * EffectName, returned by initTextures, is the key callers use to address this group. Pass-level
 * setters forward their values by pass index.
 */
package com.renvozo.library.opengl.effect.tune;

import android.content.Context;

import com.renvozo.core.parse.MteDict;
import com.renvozo.library.opengl.tune.MixProgressTune;
import com.renvozo.library.opengl.tune.TextureTuneGroup;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class EffectTextureTuneGroup extends TextureTuneGroup {

    /**
     * Passes in dict order; a pass's position in this list is the index the set... methods take.
     */
    ArrayList<EffectTextureTune> effects;
    MixProgressTune outputTune;
    private EffectTextureTuneGroupType drawType;
    private String effectName = null;

    public enum EffectTextureTuneGroupType{
        drawByDrawMode,
        forceDraw2Fbo
    }


    public EffectTextureTuneGroup(Context context, MteDict dict) {
        this(context, dict, 2);
    }

    /**
     * count is passed to the base class. renderEffects uses slots 0 and 1 of textures and bindFbo,
     * and the two-argument constructor passes 2.
     */
    public EffectTextureTuneGroup(Context context, MteDict dict, int count) {
        this(context, dict, count, EffectTextureTuneGroupType.forceDraw2Fbo);
    }

    public EffectTextureTuneGroup(Context context, MteDict dict, int count, EffectTextureTuneGroupType drawType) {
        super(context, count);
        effects = new ArrayList<EffectTextureTune>();
        // Passes are parsed before children are added, so they are added in order, ahead of
        // outputTune.
        parseEffects(context, dict);
        outputTune = new MixProgressTune(context);
        for (EffectTextureTune effect : effects) {
            addChild(effect);
        }
        addChild(outputTune);
        this.drawType = drawType;
    }

    private void parseEffects(Context context, MteDict dict){
        effectName = dict.stringValueForKey("EffectName");
        // 解析多材质脚本
        MteDict group = (MteDict) dict.objectForKey("EffectGroup");
        // A missing EffectGroup gives zero passes. Null entries in it, and null entries in each
        // sub-list, are skipped.
        int count = group == null?0:group.size();
        for (int i = 0; i < count ; i++){
            MteDict effect = (MteDict) group.objectForIndex(i);
            if (effect != null){
                String shader_v = effect.stringValueForKey("shader_v");
                String shader_f = effect.stringValueForKey("shader_f");
                EffectTextureTune tune = new EffectTextureTune(context, shader_v, shader_f);
                effects.add(tune);
                MteDict materials = (MteDict) effect.objectForKey("material");
                if (materials != null){
                    // 材质参数
                    for (int j = 0; j < materials.size(); j++){
                        MteDict material = (MteDict) materials.objectForIndex(j);
                        if (material != null){
                            String uniformName = material.stringValueForKey("uniformName");
                            String materialPath = material.stringValueForKey("materialPath");
                            // Registered with isInit true, so the asset load is queued on the pass
                            // and the entry is appended even if the name repeats.
                            tune.setTexture(new EffectTextureTune.TextureParam(materialPath, uniformName), true);
                        }
                    }
                }
                MteDict floatUniforms = (MteDict) effect.objectForKey("float");
                if (floatUniforms != null){
                    // 普通浮点参数
                    for (int k = 0; k < floatUniforms.size(); k++){
                        MteDict floatUniform = (MteDict) floatUniforms.objectForIndex(k);
                        if (floatUniform != null){
                            String uniformName = floatUniform.stringValueForKey("uniformName");
                            float value = floatUniform.floatValueForKey("floatValue");
                            tune.setFloatUniform(new EffectTextureTune.FloatUniform(value, uniformName), true);
                        }
                    }
                }

                MteDict fractionUniforms = (MteDict) effect.objectForKey("fraction");
                if (fractionUniforms != null){
                    // 分数浮点参数
                    for (int k = 0 ; k < fractionUniforms.size(); k++){
                        MteDict fractionUniform = (MteDict) fractionUniforms.objectForIndex(k);
                        if (fractionUniform != null){
                            String uniformName = fractionUniform.stringValueForKey("uniformName");
                            MteDict molecule = (MteDict) fractionUniform.objectForKey("molecule");
                            MteDict denominator = (MteDict)fractionUniform.objectForKey("denominator");
                            // Both sides are kept as dicts and are only resolved when uniforms are
                            // bound.
                            EffectTextureTune.FractionUniform fractionUniform1 = new EffectTextureTune.FractionUniform(molecule, denominator, uniformName);
                            tune.setFractionUniform(fractionUniform1, true);
                        }
                    }
                }

                MteDict intUniforms = (MteDict) effect.objectForKey("integer");
                if (intUniforms != null){
                    // 整形参数
                    for (int k = 0; k < intUniforms.size(); k++){
                        MteDict intUniform = (MteDict) intUniforms.objectForIndex(k);
                        if (intUniform != null){
                            String uniformName = intUniform.stringValueForKey("uniformName");
                            int value = intUniform.intValueForKey("integerValue");
                            tune.setIntUniform(new EffectTextureTune.IntUniform(value, uniformName), true);
                        }
                    }
                }

                MteDict floatArrayUniforms = (MteDict) effect.objectForKey("floatArray");
                if (floatArrayUniforms != null){
                    for (int k = 0; k < floatArrayUniforms.size(); k++){
                        MteDict floatArrayUniform = (MteDict) floatArrayUniforms.objectForIndex(k);
                        if (floatArrayUniform != null){
                            String uniformName = floatArrayUniform.stringValueForKey("uniformName");
                            String value = floatArrayUniform.stringValueForKey("floatValue");
                            // floatValue is a comma-separated string; for example "0.5,1,0"
                            // becomes a three-element vec3.
                            tune.setFloatArrayUniform(new EffectTextureTune.FloatArrayUniform(splitFloats(value, ","), uniformName), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses each piece as a float and leaves 0 for an empty or unparseable piece, so "1,,x,2"
     * gives [1, 0, 0, 2]. String.split treats separator as a regex and drops trailing empty
     * pieces, so "1,2," gives two values. A null string gives null.
     */
    private static float[] splitFloats(String str, String separator){
        if (str != null){
            String[] values = str.split(separator);
            float[] floatValue = new float[values.length];
            for (int i = 0; i < values.length; i++){
                try{
                    if (values[i].length() > 0){
                        floatValue[i] = Float.parseFloat(values[i]);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            return floatValue;
        }
        return null;
    }

    public void updateOnGlThread() {
        addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                renderEffects();
            }
        });
    }

    /**
     * 渲染所有的effect
     */
    protected void renderEffects(){
        // Each pass reads the previous pass's output; the first pass reads the group's input
        // texture.
        int inputTextureId = this.inputTextureId;
        int size = effects.size();
        for (int i = 0; i < effects.size(); i++){
            int index;
            EffectTextureTune effect = effects.get(i);
            // 在两个FBO间交替绘制，保证最后一个effect输出到第0个FBO
            if (size % 2 == 1){
                int d = i % 2;
                index = d == 0?0:1;
            }else{
                int d = i % 2;
                index = d == 0?1:0;
            }
            bindFbo(index);
            effect.draw(inputTextureId, defaultVertexBuffer, defaultTexCoordBuffer, true);
            inputTextureId = textures[index];
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer inputVertexBuffer, FloatBuffer inputTexCoordBuffer) {
        // Pre-draw tasks run after the base draw and before drawWithShowMode, so a queued
        // renderEffects fills the framebuffers that are then shown.
        super.draw(textureId, inputVertexBuffer, inputTexCoordBuffer);
        runPreDrawTasks();
        drawWithShowMode();
    }

    public void setFloatUniform(EffectTextureTune.FloatUniform uniform, int index){
        // Indices at or past the pass count are ignored; the same check guards the two setters
        // below.
        if (index < effects.size()){
            effects.get(index).setFloatUniform(uniform, false);
        }
    }

    public void setTextureParam(EffectTextureTune.TextureParam textureParam, int index){
        if (index < effects.size()){
            effects.get(index).setTexture(textureParam, false);
        }
    }

    public void setTextureIndices(int[] textureIndices, int index){
        if (index < effects.size()){
            effects.get(index).setTextureIndices(textureIndices);
        }
    }

    @Override
    protected void drawInputTexture() {
        // In the default forceDraw2Fbo mode nothing is drawn here; drawByDrawMode copies the input
        // into framebuffer 0 with textureTune.
        if (EffectTextureTuneGroupType.forceDraw2Fbo != drawType){
            bindFbo(0);
            textureTune.draw(inputTextureId, defaultVertexBuffer, defaultTexCoordBuffer, true);
        }
    }

    /**
     * Returns the parsed EffectName, which EffectTuneGroup compares against the names its callers
     * pass.
     */
    public String initTextures(){
        return effectName;
    }
}
