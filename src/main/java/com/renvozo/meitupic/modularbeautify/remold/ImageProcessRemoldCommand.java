/*
 * Runs once the procedure's pipeline is ready. It gives the stored faces to the tune effect, then
 * applies each face's own parameters, so several faces can be reshaped differently in one pass.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import com.renvozo.core.openglEffect.MTTuneEffect;
import com.renvozo.core.openglEffect.MTTuneEffectParam;
import com.renvozo.core.types.FaceData;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;

/** A procedure step that reshapes each face with its own parameters through the tune effect. */
class ImageProcessRemoldCommand implements ImageProcessProcedure.PipelineCallback {
    private final MTTuneEffect effect;
    private final MTTuneEffectParam[] params;
    private final FaceData faceData;

    ImageProcessRemoldCommand(MTTuneEffect effect, MTTuneEffectParam[] params, FaceData faceData) {
        this.effect = effect;
        this.params = params;
        this.faceData = faceData;
    }

    @Override
    public void onPipelineReady(ImageProcessPipeline pipeline) {
        // Without a pipeline or parameters the step does nothing, not even setting the face data.
        if (pipeline == null || params == null) {
            return;
        }
        effect.setFaceData(faceData);
        for (MTTuneEffectParam param : params) {
            // Null entries are skipped; each param picks its face by its own faceID, not by its
            // position in the array.
            if (param != null) {
                effect.applyEffetTexture(param.faceID, param);
            }
        }
    }
}
