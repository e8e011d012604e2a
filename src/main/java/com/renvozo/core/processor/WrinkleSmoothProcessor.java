/*
 * Smooths wrinkles by passing an image, a mask Bitmap and an integer level to native code, with
 * one overload for an Android Bitmap and one for a NativeBitmap handle. Both overloads need image
 * and mask to be non-null, time the native call and log size and elapsed time under the "lier"
 * tag.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class WrinkleSmoothProcessor
  extends NativeBaseClass
{
  private static native boolean nativeWrinkleSmooth(long bitmapInstance, Bitmap mask, int level);
  
  private static native boolean nativeWrinkleSmooth_bitmap(Bitmap bitmap, Bitmap mask, int level);
  
  public static boolean wrinkleSmooth(Bitmap bitmap, Bitmap mask, int level)
  {
    // A null mask fails the same way as a null image: an error log and false, with no native call.
    if ((bitmap != null) && (mask != null))
    {
      long startTime = System.currentTimeMillis();
      boolean result = nativeWrinkleSmooth_bitmap(bitmap, mask, level);
      NDebug.d("lier", "WrinkleSmoothProcessor wrinkleSmooth (" + bitmap.getWidth() + "," + bitmap.getHeight() + ")use " + (System.currentTimeMillis() - startTime) + "ms");
      return result;
    }
    NDebug.e("lier", "ERROR:WrinkleSmoothProcessor wrinkleSmooth data is null");
    return false;
  }
  
  public static boolean wrinkleSmooth(NativeBitmap bitmap, Bitmap mask, int level)
  {
    if ((bitmap != null) && (mask != null))
    {
      long startTime = System.currentTimeMillis();
      boolean result = nativeWrinkleSmooth(bitmap.nativeInstance(), mask, level);
      NDebug.d("lier", "WrinkleSmoothProcessor wrinkleSmooth (" + bitmap.getWidth() + "," + bitmap.getHeight() + ") use " + (System.currentTimeMillis() - startTime) + "ms");
      return result;
    }
    NDebug.e("lier", "ERROR:WrinkleSmoothProcessor wrinkleSmooth data is null");
    return false;
  }
}
