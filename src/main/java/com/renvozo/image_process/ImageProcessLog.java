/*
 * Provides a logging entry point whose method discards its arguments, so calls to it have no
 * effect.
 */
package com.renvozo.image_process;

public class ImageProcessLog
{
  private static final String TAG = ImageProcessLog.class.getSimpleName();
  
  public static void log(String tag, String message) {}
}
