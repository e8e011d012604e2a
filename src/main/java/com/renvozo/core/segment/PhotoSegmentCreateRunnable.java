/*
 * Passed to trySyncRunNativeMethod by the MtePhotoSegmentCPU constructor; run calls the package
 * bridge to create the native instance and writes the handle back.
 */
package com.renvozo.core.segment;

/**
 * Task that builds the photo segment native instance and stores it on the owning object.
 */
class PhotoSegmentCreateRunnable
  implements Runnable
{
  final MtePhotoSegmentCPU segment;
  
  PhotoSegmentCreateRunnable(MtePhotoSegmentCPU segment)
  {
    this.segment = segment;
  }
  
  @Override
  public void run()
  {
    this.segment.mNativeInstance = MtePhotoSegmentCPU.createNativeInstance();
  }
}
