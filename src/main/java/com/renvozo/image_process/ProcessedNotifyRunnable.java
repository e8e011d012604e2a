/*
 * Tells the procedure's ProcessedCallback about the current processed image, choosing the
 * face-data variant when asked for and available. run is called directly from
 * ImageProcessProcedure.run, so the callback fires on the thread that ran the step.
 */
package com.renvozo.image_process;

class ProcessedNotifyRunnable
  implements Runnable
{
  final ImageProcessProcedure procedure;

  ProcessedNotifyRunnable(ImageProcessProcedure procedure)
  {
    this.procedure = procedure;
  }
  
  @Override
  public void run()
  {
    // Face data is passed on only when the flag from isCallbackWithFaceData is set and the pipeline actually
    // has face data; otherwise the plain callback gets the image alone.
    if ((ImageProcessProcedure.isCallbackWithFaceData(this.procedure)) && (this.procedure.mProcessPipeline.getFaceData() != null))
    {
      ImageProcessProcedure.getProcessedCallback(this.procedure).onProcessedWithFaceData(this.procedure.mProcessPipeline.processed(), this.procedure.mProcessPipeline.getFaceData());
      return;
    }
    // The callback is read without a null check, so it must be set before run is called.
    ImageProcessProcedure.getProcessedCallback(this.procedure).onProcessed(this.procedure.mProcessPipeline.processed());
  }
}
