/*
 * Segments frames held in GL textures through a native object created in the constructor. Static
 * helpers check GL3 support and preload shaders without needing an instance. The init overloads
 * configure the instance from a model path plus either a config path or a shader path with decrypt
 * flags and a precision. After that, detect maps an input texture to an output texture at the
 * given size and threshold.
 */
package com.renvozo.core.segment;

public class MteSegmentRealtimeDetector
  extends MteSegmentNativeBaseClass
{
  private long nativeInstance;
  
  public MteSegmentRealtimeDetector()
  {
    trySyncRunNativeMethod(new Runnable()
    {
      @Override
      public void run()
      {
        MteSegmentRealtimeDetector.this.nativeInstance = MteSegmentRealtimeDetector.nativeCreate();
      }
    });
  }
  
  public static boolean checkGL3Support()
  {
    // && short-circuits, so nativeCheckGLSupport runs only after nativegl3stubInit has returned
    // true.
    if ((nativegl3stubInit()) && (nativeCheckGLSupport())) {
      return true;
    }
    return false;
  }
  
  private static native void finalizer(long instance);
  
  /**
   * Static, so shaders can be loaded into cachePath before any detector exists; only the
   * precision's id crosses to native code.
   */
  public static boolean loadShaderPre(String shaderPath, boolean needDecrypt, String cachePath, ShaderPrecisionType precisionType)
  {
    return nativeLoadShaderPre(shaderPath, needDecrypt, cachePath, precisionType.id);
  }
  
  private static native boolean nativeCheckGLSupport();
  
  private static native long nativeCreate();
  
  private static native boolean nativeInit(long instance, String modelPath, String configPath);
  
  private static native boolean nativeInit(long instance, String modelPath, boolean modelNeedDecrypt, String shaderPath, boolean shaderNeedDecrypt, int precision);
  
  private static native boolean nativeLoadShaderPre(String shaderPath, boolean needDecrypt, String cachePath, int precision);
  
  private static native void nativeRelease(long instance);
  
  private static native void nativeSegmentRealtimeDetect(long instance, int inputTexture, int outputTexture, int width, int height, float threshold);
  
  private static native boolean nativegl3stubInit();
  
  public void detect(int inputTexture, int outputTexture, int width, int height, float threshold)
  {
    nativeSegmentRealtimeDetect(this.nativeInstance, inputTexture, outputTexture, width, height, threshold);
  }
  
  @Override
  protected void finalize()
    throws Throwable
  {
    finalizer(this.nativeInstance);
    super.finalize();
  }
  
  /**
   * Shortcut that marks the model as needing decryption and passes no shader path (null), shader
   * decryption false and high precision (id 1).
   */
  public boolean init(String modelPath)
  {
    return nativeInit(this.nativeInstance, modelPath, true, null, false, ShaderPrecisionType.GL_SHADER_HIGH_PRECISION.id);
  }
  
  public boolean init(String modelPath, String configPath)
  {
    return nativeInit(this.nativeInstance, modelPath, configPath);
  }
  
  public boolean init(String modelPath, boolean modelNeedDecrypt, String shaderPath, boolean shaderNeedDecrypt, ShaderPrecisionType precisionType)
  {
    return nativeInit(this.nativeInstance, modelPath, modelNeedDecrypt, shaderPath, shaderNeedDecrypt, precisionType.id);
  }
  
  public void release()
  {
    nativeRelease(this.nativeInstance);
  }
  
  /**
   * The ids 0 and 1 are what init and loadShaderPre pass to native code;
   * MteOpticalFlowSegmentRealtimeDetector's init methods also take this enum.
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
