/*
 * Loads the native libraries mttypes and then mlabsegment when any subclass is first initialised.
 * It uses ReLinker when the application context exists and System.loadLibrary otherwise, and it
 * offers a helper that reloads the libraries and retries a native call once.
 */
package com.renvozo.core.segment;

import android.content.res.AssetManager;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;

public class MteSegmentNativeBaseClass
{
  /**
   * Routes ReLinker's messages to NDebug under the "relinker" tag.
   */
  public static ReLinker.Logger logger = new ReLinker.Logger()
  {
    @Override
    public void log(String message)
    {
      NDebug.d("relinker", message);
    }
  };
  
  static
  {
    loadSegmentLibrary();
  }
  
  public static AssetManager getAssetManager()
  {
    return MteApplication.getInstance().getContext().getAssets();
  }
  
  private static void loadSegmentLibrary()
  {
    if (MteApplication.getInstance().getContext() != null)
    {
      ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
      ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mlabsegment");
      return;
    }
    System.loadLibrary("mttypes");
    System.loadLibrary("mlabsegment");
  }
  
  // Reloads the native libraries and retries once if a native method was not linked
  public static void trySyncRunNativeMethod(Runnable runnable)
  {
    try
    {
      runnable.run();
      return;
    }
    catch (UnsatisfiedLinkError e)
    {
      // A second UnsatisfiedLinkError from the retry is not caught and reaches the caller.
      loadSegmentLibrary();
      runnable.run();
    }
  }
}
