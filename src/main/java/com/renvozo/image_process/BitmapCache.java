/*
 * Holds bitmaps keyed by int in one process-wide instance, so one piece of code can put a bitmap
 * and another can take it. Every method that touches the sparse array synchronizes on the
 * instance. Each put evicts the entry under the previously put key, so the array never holds more
 * than one bitmap.
 */
package com.renvozo.image_process;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class BitmapCache
{
  /**
   * Volatile is required for the double-checked locking in getInstance, so that other threads see
   * a fully constructed instance.
   */
  private static volatile BitmapCache instance;
  private SparseArray<Bitmap> bitmaps = new SparseArray();
  private int currentKey = 0;
  
  public static BitmapCache getInstance()
  {
    if (instance == null) {
      synchronized (BitmapCache.class)
      {
        if (instance == null) {
          instance = new BitmapCache();
        }
      }
    }
    return instance;
  }
  
  public void removeBitmap(int key)
  {
    synchronized (this)
    {
      this.bitmaps.remove(key);
      return;
    }
  }
  
  // keeps only the most recently put bitmap
  public void putBitmap(Bitmap bitmap, int key)
  {
    synchronized (this)
    {
      // Removing the previous key before putting means a put under the same key as last time
      // simply replaces that entry.
      this.bitmaps.remove(this.currentKey);
      this.bitmaps.put(key, bitmap);
      this.currentKey = key;
      return;
    }
  }
  
  public Bitmap takeBitmap(int key)
  {
    synchronized (this)
    {
      // The entry is removed as it is read, so a second take for the same key returns null.
      Bitmap bitmap = this.bitmaps.get(key);
      this.bitmaps.remove(key);
      return bitmap;
    }
  }
  
  public void clear()
  {
    synchronized (this)
    {
      // Resetting currentKey to 0 means the next put evicts only an entry under key 0.
      this.currentKey = 0;
      if (this.bitmaps.size() != 0) {
        this.bitmaps.clear();
      }
      return;
    }
  }
}
