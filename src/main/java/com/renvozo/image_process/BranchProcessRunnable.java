/*
 * Runs one branch job on a worker thread. It loads a copied image into a separate pipeline under
 * the target state, lets the callback process it, then moves the result into the owning pipeline.
 * Whatever the branch pipeline still holds afterwards is recycled, so the only image that survives
 * is the one handed over.
 */
package com.renvozo.image_process;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;

class BranchProcessRunnable
  implements Runnable
{
  /**
   * The worker pipeline, used by this task alone; owner is the pipeline that receives the result.
   */
  final ImageProcessPipeline pipeline;
  final NativeBitmap bitmap;
  final FaceData faceData;
  final ImageState state;
  final ImageProcessProcedure.PipelineCallback callback;
  final ImageProcessPipeline owner;

  BranchProcessRunnable(ImageProcessPipeline owner, ImageProcessPipeline pipeline, NativeBitmap bitmap, FaceData faceData, ImageState state, ImageProcessProcedure.PipelineCallback callback)
  {
    this.owner = owner;
    this.pipeline = pipeline;
    this.bitmap = bitmap;
    this.faceData = faceData;
    this.state = state;
    this.callback = callback;
  }
  
  @Override
  public void run()
  {
    boolean done = false;
    // The loop body sets done before trying, so it runs at most once, and not at all if the thread
    // is already interrupted.
    while ((!Thread.interrupted()) && (!done)) {
      // a single attempt is made; a failure is only logged
      done = true;
      try
      {
        // The callback and the owner step only run if the pipeline reaches the state without
        // throwing.
        this.pipeline.pipeline_start(this.bitmap, this.faceData, this.state).pipeline_to_state__fast(this.state);
        this.callback.onPipelineReady(this.pipeline);
        // appendBranchImage removes the image from the branch before giving it to the owner, so
        // the flush below does not recycle it; if the callback throws, nothing is handed over.
        ImageProcessPipeline.appendBranchImage(this.owner, this.state, this.pipeline);
      }
      catch (Exception e)
      {
        Debug.logException("ImageProcessPipeline", e);
      }
      finally
      {
        // Runs on success and on failure, so a pipeline holding an image is always flushed before
        // the task ends.
        if (this.pipeline.hasImage()) {
          this.pipeline.flush();
        }
      }
    }
  }
}
