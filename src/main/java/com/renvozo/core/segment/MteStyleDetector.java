/*
 * Runs a native style model over Bitmaps and guards its calls with two flags. isSupport_ is set
 * only by isSupport(); isInit is set by the init methods and by the two model constructors. run
 * reaches native code only after isSupport() has returned true and isInit is set, and the other
 * guarded calls return false or 0 without a native call while isInit is unset. The model
 * constructors skip the support check and turn any failure into a log line.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;
import android.util.Log;

public class MteStyleDetector
  extends MteSegmentNativeBaseClass
{
  private static final String TAG = "MteStyleDetector";
  private long nativeInstance = 0L;
  /**
   * Raised before nativeInit's result is known, so init returning false still leaves it set.
   */
  private boolean isInit = false;
  /**
   * Result of the last isSupport() call; it stays false until that method runs, and while false
   * both init overloads and run return false.
   */
  private boolean isSupport_ = false;
  
  public MteStyleDetector()
  {
    trySyncRunNativeMethod(new Runnable()
    {
      @Override
      public void run()
      {
        MteStyleDetector.this.nativeInstance = MteStyleDetector.nativeCreate();
      }
    });
  }
  
  /**
   * Calls nativeCreate directly, not through trySyncRunNativeMethod, and catches any Throwable; if
   * nativeCreate throws, isInit stays false and the handle stays 0.
   */
  public MteStyleDetector(String proto, String model)
  {
    try
    {
      this.nativeInstance = nativeCreate();
      this.isInit = true;
      nativeInit(this.nativeInstance, proto, model);
      return;
    }
    catch (Throwable e)
    {
      Log.i("MteStyleDetector", "error: public MteStyleDetector(String proto, String model) ");
    }
  }
  
  public MteStyleDetector(String modelFile, boolean needDecrypt)
  {
    try
    {
      this.nativeInstance = nativeCreate();
      this.isInit = true;
      nativeInit(this.nativeInstance, modelFile, needDecrypt);
      return;
    }
    catch (Throwable e)
    {
      Log.i("MteStyleDetector", "error:public MteStyleDetector(String model_file, boolean needDeCrypt)");
    }
  }
  
  private static native void finalizer(long instance);
  
  private static native long nativeCalMaxMemSize(long instance, long width, long height);
  
  private static native long nativeCreate();
  
  private static native boolean nativeInit(long instance, String proto, String model);
  
  private static native boolean nativeInit(long instance, String modelFile, boolean needDecrypt);
  
  private static native boolean nativeIsSupport(long instance);
  
  private static native boolean nativeMemFreeOk(long instance);
  
  private static native boolean nativeRunStopFlag(long instance);
  
  private static native boolean nativeSetParam(long instance, long width, long height);
  
  private static native boolean nativeSetRunStopFlag(long instance, boolean stop);
  
  private static native boolean nativeStyleRun(long instance, Bitmap input, Bitmap output, long width, long height, long memSize, double strength);
  
  /**
   * Returns 0 when isInit is false; otherwise returns the native estimate for the given width and
   * height.
   */
  public long calMemSize(long width, long height)
  {
    long memSize = 0L;
    if (this.isInit) {
      memSize = nativeCalMaxMemSize(this.nativeInstance, width, height);
    }
    return memSize;
  }
  
  @Override
  protected void finalize()
    throws Throwable
  {
    finalizer(this.nativeInstance);
    super.finalize();
  }
  
  public boolean init(String proto, String model)
  {
    if (this.isSupport_)
    {
      this.isInit = true;
      return nativeInit(this.nativeInstance, proto, model);
    }
    return false;
  }
  
  public boolean init(String modelFile, boolean needDecrypt)
  {
    if (this.isSupport_)
    {
      this.isInit = true;
      return nativeInit(this.nativeInstance, modelFile, needDecrypt);
    }
    return false;
  }
  
  public boolean isSupport()
  {
    this.isSupport_ = nativeIsSupport(this.nativeInstance);
    return this.isSupport_;
  }
  
  public boolean memFreeOk()
  {
    if (this.isInit) {
      return nativeMemFreeOk(this.nativeInstance);
    }
    return false;
  }
  
  public boolean run(Bitmap input, Bitmap output, long width, long height, long memSize, double strength)
  {
    if ((this.isSupport_) && (this.isInit)) {
      return nativeStyleRun(this.nativeInstance, input, output, width, height, memSize, strength);
    }
    return false;
  }
  
  public boolean runStopFlag()
  {
    boolean stopped = false;
    if (this.isInit) {
      stopped = nativeRunStopFlag(this.nativeInstance);
    }
    return stopped;
  }
  
  /**
   * Unlike the other instance calls, setParam is not gated by either flag.
   */
  public boolean setParam(long width, long height)
  {
    return nativeSetParam(this.nativeInstance, width, height);
  }
  
  /**
   * Returns false without a native call when isInit is false; otherwise returns the native result
   * of setting the stop flag.
   */
  public boolean setRunStopFlag(boolean stop)
  {
    boolean result = false;
    if (this.isInit) {
      result = nativeSetRunStopFlag(this.nativeInstance, stop);
    }
    return result;
  }
}
