/*
 * Blocks the caller until the pipeline holds a valid image for one state, then returns that image.
 * As a Callable it can be handed to an executor, and the result is waited on through its Future.
 */
package com.renvozo.image_process;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.util.Debug.Debug;

import java.util.concurrent.Callable;

class ImageWaitCallable
  implements Callable<NativeBitmap>
{
  final ImageState state;
  final ImageProcessPipeline pipeline;

  ImageWaitCallable(ImageProcessPipeline pipeline, ImageState state)
  {
    this.pipeline = pipeline;
    this.state = state;
  }
  
  public NativeBitmap awaitImage()
    throws Exception
  {
    // Polls every 50 ms with no timeout; only an interrupt during the sleep ends the wait early.
    while (!BitmapUtils.isValid(this.pipeline.fetch(this.state)))
    {
      Debug.logDebug("ImageProcessPipeline", "Image of state: " + this.state.name() + " not ready.");
      Thread.sleep(50L);
    }
    // Fetches again rather than reusing the checked value, so the returned image may differ from
    // the one that passed the check.
    return this.pipeline.fetch(this.state);
  }

  @Override
  public NativeBitmap call()
    throws Exception
  {
    // Delegates to awaitImage, so an executor and a direct caller get the same wait.
    return awaitImage();
  }
}
