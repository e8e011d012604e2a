package com.renvozo.image_process;

class ImageProcessProcedure$1
  implements Runnable
{
  final ImageProcessProcedure procedure;

  ImageProcessProcedure$1(ImageProcessProcedure procedure)
  {
    this.procedure = procedure;
  }
  
  @Override
  public void run()
  {
    // Face data is passed on only when the flag from _access$000 is set and the pipeline actually
    // has face data; otherwise the plain callback gets the image alone.
    if ((ImageProcessProcedure._access$000(this.procedure)) && (this.procedure.mProcessPipeline.getFaceData() != null))
    {
      ImageProcessProcedure._access$100(this.procedure).onProcessedWithFaceData(this.procedure.mProcessPipeline.processed(), this.procedure.mProcessPipeline.getFaceData());
      return;
    }
    ImageProcessProcedure._access$100(this.procedure).onProcessed(this.procedure.mProcessPipeline.processed());
  }
}
