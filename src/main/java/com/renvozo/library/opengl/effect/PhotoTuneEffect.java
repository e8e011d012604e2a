/*
 * Exposes photo adjustment controls on top of TuneEffect, each one writing a value into the shader
 * pipeline built from the dict. Every slider setter wraps its argument in a FloatUniform named
 * "alpha" and hands it to the EffectTuneGroup, which routes it to pass 0 of each group whose
 * EffectName matches the given string. The constructor zeroes every control so the uniforms hold
 * known values before the first render. applyBitmapMask shares one uploaded texture between two of
 * those groups.
 */
package com.renvozo.library.opengl.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvozo.core.parse.MteDict;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.effect.tune.EffectTextureTune;
import com.renvozo.library.opengl.effect.tune.EffectTuneGroup;
import com.renvozo.library.opengl.utils.TextureUtils;

public class PhotoTuneEffect extends TuneEffect {

    public PhotoTuneEffect(Context context, MteDict dict, MTGLSurfaceView surfaceView) {
        this(context, dict, surfaceView, null);
    }

    /**
     * The setters are called only after super(...), because each one casts tuneGroup to
     * EffectTuneGroup and needs it in place. Each call either updates an existing "alpha" entry or
     * adds one if the pass has none.
     */
    public PhotoTuneEffect(Context context, MteDict dict, MTGLSurfaceView surfaceView, RenderConfig renderConfig) {
        super(context, dict, surfaceView, renderConfig);
        setSmartFillLevel(0);
        setBrightness(0);
        setContrast(0);
        setSaturation(0);
        setShadow(0);
        setColorTemperature(0);
        setSharpen(0);
        setHighlight(0);
        setFade(0);
        setVignette(0);
    }

    public void setBrightness(float brightness){
        ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(brightness, "alpha"), "亮度", 0);
    }

    /**
     * Clamps to 0..3, then maps the level onto both an on/off weight and a material index: level 0
     * gives alpha 0 with texture 0, and levels 1 to 3 give alpha 1 with texture level-1. For
     * example 5 clamps to 3 and selects texture 2, while -2 clamps to 0 and switches the pass off.
     */
    public void setSmartFillLevel(int level){
        level = Math.max(0, Math.min(level, 3));
        if (level == 0){
            ((EffectTuneGroup)tuneGroup).setTextureIndices(new int[]{level}, "智能补光", 0);
            ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(0, "alpha"), "智能补光", 0);
        }else{
            ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(1, "alpha"), "智能补光", 0);
            ((EffectTuneGroup)tuneGroup).setTextureIndices(new int[]{level - 1}, "智能补光", 0);
        }
    }

    public void applyBitmapMask(final Bitmap bitmap){
        // The upload is deferred through the renderer's runOnDraw rather than done on the calling
        // thread. The resulting id is passed to both groups as their "mt_tempData3" texture, and
        // each group queues its own swap of that texture.
        surfaceView.getGLRenderer().runOnDraw(new Runnable() {
            @Override
            public void run() {
                int textureId = TextureUtils.loadTexture(bitmap, true);
                ((EffectTuneGroup)tuneGroup).setTextureParam(new EffectTextureTune.TextureParam(textureId, "mt_tempData3"), "暗部改善", 0);
                ((EffectTuneGroup)tuneGroup).setTextureParam(new EffectTextureTune.TextureParam(textureId, "mt_tempData3"), "高光调节", 0);
            }
        });
    }

    public void setContrast(float contrast){
        ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(contrast, "alpha"), "对比度", 0);
    }

    public void setSaturation(float saturation){
        ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(saturation, "alpha"), "饱和度", 0);
    }

    public void setSharpen(float sharpen){
        ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(sharpen, "alpha"), "锐化", 0);
    }

    public void setColorTemperature(float colorTemperature){
        ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(colorTemperature, "alpha"), "色温", 0);
    }

    public void setHighlight(float highlight){
        ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(highlight, "alpha"), "高光调节", 0);
    }

    public void setShadow(float shadow){
        ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(shadow, "alpha"), "暗部改善", 0);
    }

    public void setFade(float fade){
        ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(fade, "alpha"), "褪色", 0);
    }

    /**
     * The value is scaled before use, so an input of 1.0 reaches the shader as 0.7.
     */
    public void setVignette(float vignette){
        ((EffectTuneGroup)tuneGroup).setFloatUniform(new EffectTextureTune.FloatUniform(vignette * 0.7f, "alpha"), "暗角", 0);
    }
}
