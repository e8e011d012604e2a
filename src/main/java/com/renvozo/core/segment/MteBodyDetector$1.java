package com.renvozo.core.segment;

/**
 * Task that builds the detector's native instance from the model and xml files and stores the
 * handle on the owning detector.
 */
class MteBodyDetector$1
  implements Runnable
{
  final MteBodyDetector this$0;
  final String val$model_file;
  final String val$xml_file;
  
  MteBodyDetector$1(MteBodyDetector detector, String modelFile, String xmlFile)
  {
    this.this$0 = detector;
    this.val$model_file = modelFile;
    this.val$xml_file = xmlFile;
  }
  
  @Override
  public void run()
  {
    // The handle is written into the outer detector's field, so it is only set once run() has
    // executed.
    this.this$0.mNativeInstance = MteBodyDetector._access$000(this.val$model_file, this.val$xml_file);
  }
}
