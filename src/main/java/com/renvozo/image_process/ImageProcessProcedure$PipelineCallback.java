package com.renvozo.image_process;

/**
 * Called once the pipeline has reached the requested state, before any handling by the owner.
 */
public abstract interface ImageProcessProcedure$PipelineCallback
{
  public abstract void onPipelineReady(ImageProcessPipeline pipeline);
}
