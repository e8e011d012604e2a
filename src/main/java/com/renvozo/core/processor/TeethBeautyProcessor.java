/*
 * Applies a teeth-whitening effect to an image through native code, to either an Android Bitmap or
 * a NativeBitmap handle. The auto methods turn the optional face point into a native handle and
 * pass it, with the image and a level, to one of four native entry points: Optim or not, by method
 * name, and Bitmap or handle, by overload. whiteProc instead sends the image through
 * FilterProcessor.renderLutProc with a fixed lookup-table path. Every public method is static,
 * times its work with the wall clock and logs the image size and elapsed milliseconds through
 * NDebug; a null image returns false without any native call.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class TeethBeautyProcessor
  extends NativeBaseClass
{
  /**
   * Same asset path that both whiteProc overloads pass as a literal to
   * FilterProcessor.renderLutProc.
   */
  private static final String lut_teeth = "assets/style/whiteLut";
  
  /**
   * The native entry points take the image either as a NativeBitmap handle (long) or, with the
   * _bitmap suffix, as the Bitmap object itself; pointInstance is 0 when no face point is given.
   */
  private static native boolean nativeAutoTeethBeauty(long bitmapInstance, long pointInstance, float level);
  
  private static native boolean nativeAutoTeethBeautyOptim(long bitmapInstance, long pointInstance, float level);
  
  private static native boolean nativeAutoTeethBeautyOptim_bitmap(Bitmap bitmap, long pointInstance, float level);
  
  private static native boolean nativeAutoTeethBeauty_bitmap(Bitmap bitmap, long pointInstance, float level);
  
  /**
   * A null point becomes handle 0 instead of a call on point, so a missing face point never throws
   * here; the Bitmap object itself is handed to native code.
   */
  public static boolean autoTeethBeauty(Bitmap bitmap, InterPoint point, float level)
  {
    if (bitmap != null)
    {
      long startTime = System.currentTimeMillis();
      long pointInstance;
      if (point == null) {
        pointInstance = 0L;
      } else {
        pointInstance = point.nativeInstance();
      }
      // The result is whatever the native call reports; for a 640x480 image that takes 12 ms the
      // log line reads "effectcore autoTeethBeauty(640*480) use12 ms".
      boolean result = nativeAutoTeethBeauty_bitmap(bitmap, pointInstance, level);
      long endTime = System.currentTimeMillis();
      NDebug.i(NDebug.TAG, "effectcore autoTeethBeauty(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");
      return result;
    }
    NDebug.i(NDebug.TAG, "effectcore autoTeethBeauty bitmap is null.");
    return false;
  }
  
  /**
   * Unwraps the image to its native handle, then follows the Bitmap overload step for step.
   */
  public static boolean autoTeethBeauty(NativeBitmap bitmap, InterPoint point, float level)
  {
    if (bitmap != null)
    {
      long startTime = System.currentTimeMillis();
      long bitmapInstance = bitmap.nativeInstance();
      long pointInstance;
      if (point == null) {
        pointInstance = 0L;
      } else {
        pointInstance = point.nativeInstance();
      }
      boolean result = nativeAutoTeethBeauty(bitmapInstance, pointInstance, level);
      long endTime = System.currentTimeMillis();
      NDebug.i(NDebug.TAG, "effectcore autoTeethBeauty(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");
      return result;
    }
    NDebug.i(NDebug.TAG, "effectcore autoTeethBeauty bitmap is null.");
    return false;
  }
  
  /**
   * Same flow as autoTeethBeauty; the only difference is that the Optim native entry runs.
   */
  public static boolean autoTeethBeautyOptim(Bitmap bitmap, InterPoint point, float level)
  {
    if (bitmap != null)
    {
      long startTime = System.currentTimeMillis();
      long pointInstance;
      if (point == null) {
        pointInstance = 0L;
      } else {
        pointInstance = point.nativeInstance();
      }
      boolean result = nativeAutoTeethBeautyOptim_bitmap(bitmap, pointInstance, level);
      long endTime = System.currentTimeMillis();
      NDebug.i(NDebug.TAG, "effectcore autoTeethBeautyOptim(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");
      return result;
    }
    NDebug.i(NDebug.TAG, "effectcore autoTeethBeautyOptim bitmap is null.");
    return false;
  }
  
  /**
   * Handle-based Optim variant: the image goes to native code as bitmap.nativeInstance().
   */
  public static boolean autoTeethBeautyOptim(NativeBitmap bitmap, InterPoint point, float level)
  {
    if (bitmap != null)
    {
      long startTime = System.currentTimeMillis();
      long bitmapInstance = bitmap.nativeInstance();
      long pointInstance;
      if (point == null) {
        pointInstance = 0L;
      } else {
        pointInstance = point.nativeInstance();
      }
      boolean result = nativeAutoTeethBeautyOptim(bitmapInstance, pointInstance, level);
      long endTime = System.currentTimeMillis();
      NDebug.i(NDebug.TAG, "effectcore autoTeethBeautyOptim(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");
      return result;
    }
    NDebug.i(NDebug.TAG, "effectcore autoTeethBeautyOptim bitmap is null.");
    return false;
  }
  
  /**
   * Whitening through the fixed LUT at full strength 1.0F; unlike the auto methods it takes no
   * face point and logs a null image at error level.
   */
  public static boolean whiteProc(Bitmap bitmap)
  {
    // The timer starts before the null check, but elapsed time is only logged on the non-null
    // path.
    long startTime = System.currentTimeMillis();
    if (bitmap != null)
    {
      boolean result = FilterProcessor.renderLutProc(bitmap, "assets/style/whiteLut", 1.0F);
      long endTime = System.currentTimeMillis();
      NDebug.i(NDebug.TAG, "effectcore TeethBeautyProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");
      return result;
    }
    NDebug.e(NDebug.TAG, "ERROR:TeethBeautyProc whiteProc,input image is null");
    return false;
  }
  
  public static boolean whiteProc(NativeBitmap bitmap)
  {
    long startTime = System.currentTimeMillis();
    if (bitmap != null)
    {
      boolean result = FilterProcessor.renderLutProc(bitmap, "assets/style/whiteLut", 1.0F);
      long endTime = System.currentTimeMillis();
      NDebug.i(NDebug.TAG, "effectcore TeethBeautyProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");
      return result;
    }
    NDebug.e(NDebug.TAG, "ERROR:TeethBeautyProc whiteProc,input image is null");
    return false;
  }
}
