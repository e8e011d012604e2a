/*
 * Static helpers for sizing, checking, saving and recycling NativeBitmap objects. Methods that use
 * pixels first call isValid, which rejects null, recycled, zero-handle or zero-sized bitmaps.
 * saveScaledBitmap chains scaleBitmap and saveBitmap. It then recycles the scaled copy only when
 * scaling produced a new object, which leaves the caller's bitmap to the caller.
 */
package com.renvozo.image_process;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage2.MediaUtils;

public class BitmapUtils
{
  private static final String TAG = BitmapUtils.class.getSimpleName();
  
  public static int[] calculateBitmapFitSize(NativeBitmap bitmap, int maxWidth, int maxHeight)
  {
    int[] size = new int[2];
    if (!isValid(bitmap))
    {
      // A size of -1 by -1 tells the caller the bitmap was not valid.
      size[1] = -1;
      size[0] = -1;
      return size;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // Only the longer sides are compared, so a bitmap whose longer side is below the bound keeps
    // its size. When they are equal, the code falls through to the fitting branch.
    if (Math.max(width, height) < Math.max(maxWidth, maxHeight))
    {
      size[0] = width;
      size[1] = height;
      return size;
    }
    // This compares aspect ratios and fixes the constrained side. For example, 1000x2000 into
    // 500x500 gives 2.0 > 1.0, so the height stays 500 and the width becomes 1000*500/2000 = 250.
    if ((float)height / width > (float)maxHeight / maxWidth) {
      maxWidth = (int)((float)(width * maxHeight) / height);
    } else {
      maxHeight = (int)((float)(height * maxWidth) / width);
    }
    size[0] = maxWidth;
    size[1] = maxHeight;
    return size;
  }
  
  /**
   * Uses the same fitting rule as calculateBitmapFitSize, but works on raw dimensions and does no
   * validity check.
   */
  public static int[] calculateFitSize(int width, int height, int maxWidth, int maxHeight)
  {
    int[] size = new int[2];
    if (Math.max(width, height) < Math.max(maxWidth, maxHeight))
    {
      size[0] = width;
      size[1] = height;
      return size;
    }
    if ((float)height / width > (float)maxHeight / maxWidth) {
      maxWidth = (int)((float)(width * maxHeight) / height);
    } else {
      maxHeight = (int)((float)(height * maxWidth) / width);
    }
    size[0] = maxWidth;
    size[1] = maxHeight;
    return size;
  }
  
  public static boolean isValid(NativeBitmap bitmap)
  {
    return (bitmap != null) && (!bitmap.isRecycled()) && (bitmap.nativeInstance() != 0L) && (bitmap.getWidth() != 0) && (bitmap.getHeight() != 0);
  }
  
  public static boolean saveBitmap(NativeBitmap bitmap, String path, boolean addToGallery)
  {
    if (!isValid(bitmap)) {
      return false;
    }
    // Saves at quality 100.
    boolean saved = MteImageLoader.saveImageToDisk(bitmap, path, 100);
    // The file is added to the gallery only after a successful save.
    if ((saved) && (addToGallery)) {
      MediaUtils.addToGallery(path, BaseApplication.getApplication());
    }
    return saved;
  }
  
  public static boolean saveScaledBitmap(NativeBitmap bitmap, String path, int maxSize)
  {
    // scaleBitmap returns the same object when no scaling is needed, or null for an invalid
    // bitmap. For null, saveBitmap then returns false.
    NativeBitmap scaled = scaleBitmap(bitmap, maxSize);
    boolean saved = saveBitmap(scaled, path, false);
    // The identity check keeps the caller's own bitmap from being recycled.
    if (scaled != bitmap) {
      recycle(scaled);
    }
    return saved;
  }
  
  // scales down so that the longer side is at most maxSize
  public static NativeBitmap scaleBitmap(NativeBitmap bitmap, int maxSize)
  {
    if (!isValid(bitmap)) {
      return null;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    NativeBitmap result = bitmap;
    if (Math.max(width, height) > maxSize)
    {
      int newWidth;
      int newHeight;
      // A square image takes this branch. For example, 4000x3000 with maxSize 1000 gives newWidth
      // 1000 and newHeight 3000*1000/4000 = 750.
      if (width >= height)
      {
        newHeight = (int)((float)height * maxSize / width);
        newWidth = maxSize;
      }
      else
      {
        newWidth = (int)((float)width * maxSize / height);
        newHeight = maxSize;
      }
      result = bitmap.scale(newWidth, newHeight);
    }
    return result;
  }

  public static void recycle(NativeBitmap bitmap)
  {
    if (isValid(bitmap)) {
      bitmap.recycle();
    }
  }
}
