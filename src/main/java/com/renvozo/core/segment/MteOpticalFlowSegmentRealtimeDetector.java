/*
 * Segments camera frames through one native object made in the constructor and configured by init
 * with model and shader paths plus a shader precision id and a segment model id. On each frame
 * detect forwards an input and an output texture with the frame bytes and an orientation code
 * built from rotation and mirroring. release and finalize both hand the same handle back to native
 * code.
 */
package com.renvozo.core.segment;

public class MteOpticalFlowSegmentRealtimeDetector
  extends MteSegmentNativeBaseClass
{
  private long nativeInstance;
  
  public MteOpticalFlowSegmentRealtimeDetector()
  {
    trySyncRunNativeMethod(new Runnable()
    {
      @Override
      public void run()
      {
        MteOpticalFlowSegmentRealtimeDetector.this.nativeInstance = MteOpticalFlowSegmentRealtimeDetector.nativeCreate();
      }
    });
  }
  
  private static native void finalizer(long instance);
  
  private static native long nativeCreate();
  
  private static native boolean nativeInit(long instance, String modelPath, String configPath, int precision);
  
  private static native boolean nativeInit(long instance, String modelPath, boolean modelNeedDecrypt, String shaderPath, boolean shaderNeedDecrypt, int precision, int segmentModel);
  
  private static native void nativeSegmentRealtimeDetect(long instance, int inputTexture, int outputTexture, int textureWidth, int textureHeight, byte[] data, int dataWidth, int dataHeight, int orientation, boolean opticalFlow, int interval, float threshold);
  
  private static native void nativeRelease(long instance);
  
  public void detect(int inputTexture, int outputTexture, int textureWidth, int textureHeight, byte[] data, int dataWidth, int dataHeight, int rotation, boolean unmirrored, boolean opticalFlow, int interval, float threshold)
  {
    // Worked mapping: rotation 90 gives 6 when unmirrored and 7 otherwise, 180 gives 3 or 4, and
    // any rotation outside the four cases falls back to 7 on both paths.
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
    // The call returns nothing, so no success flag reaches the caller.
    nativeSegmentRealtimeDetect(this.nativeInstance, inputTexture, outputTexture, textureWidth, textureHeight, data, dataWidth, dataHeight, orientation, opticalFlow, interval, threshold);
  }
  
  @Override
  protected void finalize()
    throws Throwable
  {
    finalizer(this.nativeInstance);
    super.finalize();
  }
  
  /**
   * Defaults segmentModel to HEAD_STRAIGHT (id 0). Precision comes from
   * MteSegmentRealtimeDetector.ShaderPrecisionType, not from the enum nested in this class, and
   * only its id reaches native code.
   */
  public boolean init(String modelPath, boolean modelNeedDecrypt, String shaderPath, boolean shaderNeedDecrypt, MteSegmentRealtimeDetector.ShaderPrecisionType precisionType)
  {
    return nativeInit(this.nativeInstance, modelPath, modelNeedDecrypt, shaderPath, shaderNeedDecrypt, precisionType.id, SegmentModel.HEAD_STRAIGHT.id);
  }
  
  public boolean init(String modelPath, boolean modelNeedDecrypt, String shaderPath, boolean shaderNeedDecrypt, MteSegmentRealtimeDetector.ShaderPrecisionType precisionType, SegmentModel segmentModel)
  {
    return nativeInit(this.nativeInstance, modelPath, modelNeedDecrypt, shaderPath, shaderNeedDecrypt, precisionType.id, segmentModel.id);
  }
  
  public void release()
  {
    nativeRelease(this.nativeInstance);
  }
  
  /**
   * Only each constant's id is sent to native code, so HEAD_STRAIGHT is 0 and WIDTH_BIGGER_HEIGHT
   * is 1 on the native side.
   */
  public static enum SegmentModel
  {
    HEAD_STRAIGHT(0),
    WIDTH_BIGGER_HEIGHT(1);
    
    public final int id;
    
    private SegmentModel(int id)
    {
      this.id = id;
    }
  }
  
  /**
   * Same ids as MteSegmentRealtimeDetector.ShaderPrecisionType (medium 0, high 1); both init
   * methods here take that other enum.
   */
  public static enum ShaderPrecisionType
  {
    GL_SHADER_MEDIUM_PRECISION(0),
    GL_SHADER_HIGH_PRECISION(1);
    
    public final int id;
    
    private ShaderPrecisionType(int id)
    {
      this.id = id;
    }
  }
}
