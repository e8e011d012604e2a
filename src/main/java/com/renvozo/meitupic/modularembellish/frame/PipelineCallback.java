/*
 * Holds a bitmap until an image-processing pipeline reports ready, then passes that bitmap
 * together with the pipeline to the static FramePreviewController.pipelineReady.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.graphics.Bitmap;

import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;

/**
 * Pipeline 就绪
 */
final class PipelineCallback implements ImageProcessProcedure.PipelineReadyCallback {

    private final Bitmap bitmap;

    private PipelineCallback(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageProcessProcedure.PipelineReadyCallback of(Bitmap bitmap) {
        return new PipelineCallback(bitmap);
    }

    @Override
    public void onPipelineReady(ImageProcessPipeline pipelineProxy) {
        FramePreviewController.pipelineReady(bitmap, pipelineProxy);
    }
}
