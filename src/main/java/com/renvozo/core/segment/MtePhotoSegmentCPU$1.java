package com.renvozo.core.segment;

/**
 * Task that builds the photo segment native instance and stores it on the owning object.
 */
class MtePhotoSegmentCPU$1
  implements Runnable
{
  final MtePhotoSegmentCPU this$0;
  
  MtePhotoSegmentCPU$1(MtePhotoSegmentCPU segment)
  {
    this.this$0 = segment;
  }
  
  @Override
  public void run()
  {
    this.this$0.mNativeInstance = MtePhotoSegmentCPU._access$000();
  }
}
