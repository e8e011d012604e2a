/*
 * Runs real-time segmentation on camera frames through one native object held as a long handle.
 * The constructor creates that object through trySyncRunNativeMethod, an init overload loads the
 * model, and detect turns camera rotation and mirroring into one orientation code before
 * forwarding texture, frame bytes and optical-flow settings. release and finalize both hand the
 * handle back to native code, so every call after construction works on the same native object.
 */
package com.renvozo.core.segment;

public class MteOpticalFlowSegmentRealtimeCPUDetector
  extends MteSegmentNativeBaseClass
{
  /**
   * Handle returned by nativeCreate; it is the first argument to every native call, finalizer
   * included.
   */
  private long nativeInstance;
  
  public MteOpticalFlowSegmentRealtimeCPUDetector()
  {
    trySyncRunNativeMethod(new Runnable()
    {
      @Override
      public void run()
      {
        MteOpticalFlowSegmentRealtimeCPUDetector.this.nativeInstance = MteOpticalFlowSegmentRealtimeCPUDetector.nativeCreate();
      }
    });
  }
  
  private static native void finalizer(long instance);
  
  private static native long nativeCreate();
  
  private static native boolean nativeInit(long instance, String modelPath, String configPath);
  
  private static native boolean nativeInit(long instance, String modelPath, boolean needDecrypt);
  
  private static native void nativeRelease(long instance);
  
  private static native void nativeSegmentRealtimeDetect(long instance, int texture, int textureWidth, int textureHeight, byte[] data, int dataWidth, int dataHeight, int orientation, boolean opticalFlow, int interval, float threshold);
  
  public void detect(int texture, int textureWidth, int textureHeight, byte[] data, int dataWidth, int dataHeight, int rotation, boolean unmirrored, boolean opticalFlow, int interval, float threshold)
  {
    // Fallback for rotations other than 0, 90, 180 and 270: rotation 45 gives 7 in both branches,
    // the same value mirrored 90 produces.
    int defaultOrientation = 7;
    int orientation;
    // Rotation in degrees to EXIF orientation; the mirrored variants when not unmirrored
    if (unmirrored) {
      switch (rotation)
      {
      case 0: 
        orientation = 1;
        break;
      case 90: 
        orientation = 6;
        break;
      case 180: 
        orientation = 3;
        break;
      case 270: 
        orientation = 8;
        break;
      default: 
        orientation = defaultOrientation;
        break;
      }
    } else {
      switch (rotation)
      {
      case 0: 
        orientation = 2;
        break;
      case 90: 
        orientation = 7;
        break;
      case 180: 
        orientation = 4;
        break;
      case 270: 
        orientation = 5;
        break;
      default: 
        orientation = 7;
        break;
      }
    }
    // opticalFlow, interval and threshold pass through unchanged; only rotation and unmirrored are
    // folded into the single orientation value.
    nativeSegmentRealtimeDetect(this.nativeInstance, texture, textureWidth, textureHeight, data, dataWidth, dataHeight, orientation, opticalFlow, interval, threshold);
  }
  
  /**
   * Passes the handle to the native finalizer when the object is collected, whether or not release
   * was called first.
   */
  @Override
  protected void finalize()
    throws Throwable
  {
    finalizer(this.nativeInstance);
    super.finalize();
  }
  
  public boolean init(String modelPath, String configPath)
  {
    return nativeInit(this.nativeInstance, modelPath, configPath);
  }
  
  public boolean init(String modelPath, boolean needDecrypt)
  {
    return nativeInit(this.nativeInstance, modelPath, needDecrypt);
  }
  
  public void release()
  {
    nativeRelease(this.nativeInstance);
  }
}
