/*
 * Passed to trySyncRunNativeMethod by the MteBodyDetector constructor. run builds the native
 * detector from the model and xml paths and writes the handle into the detector's package-visible
 * field.
 */
package com.renvozo.core.segment;

/**
 * Task that builds the detector's native instance from the model and xml files and stores the
 * handle on the owning detector.
 */
class BodyDetectorCreateRunnable
  implements Runnable
{
  final MteBodyDetector detector;
  final String modelFile;
  final String xmlFile;
  
  BodyDetectorCreateRunnable(MteBodyDetector detector, String modelFile, String xmlFile)
  {
    this.detector = detector;
    this.modelFile = modelFile;
    this.xmlFile = xmlFile;
  }
  
  @Override
  public void run()
  {
    // The handle is written into the outer detector's field, so it is only set once run() has
    // executed.
    this.detector.mNativeInstance = MteBodyDetector.createNativeInstance(this.modelFile, this.xmlFile);
  }
}
