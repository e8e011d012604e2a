/*
 * Reads EXIF metadata through the support ExifInterface. createExifInterface gives null for an
 * empty path or when opening throws IOException. copyExifAttributes takes a caller's map of output
 * keys to EXIF tag names. From an already opened interface, it builds a new map of those keys to
 * the values read for each tag.
 */
package com.renvozo.image_process;

import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExifUtils
{
  public static ExifInterface createExifInterface(String path)
  {
    if (!TextUtils.isEmpty(path)) {
      try
      {
        return new ExifInterface(path);
      }
      catch (IOException e)
      {
        // The exception is swallowed, so callers must handle a null result.
        return null;
      }
    }
    return null;
  }
  
  // maps each key to the exif attribute named by its value
  @NonNull
  public static HashMap<String, String> copyExifAttributes(@NonNull ExifInterface exif, @NonNull Map<String, String> tagMap)
  {
    HashMap<String, String> attributes = new HashMap<String, String>();
    if (tagMap.size() == 0) {
      return attributes;
    }
    Iterator<Map.Entry<String, String>> iterator = tagMap.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry<String, String> entry = iterator.next();
      if (entry != null)
      {
        String key = entry.getKey();
        String tag = entry.getValue();
        // Entries with a null or empty key or tag are skipped. A tag the file lacks still adds its
        // key, with a null value.
        if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(tag))) {
          try
          {
            attributes.put(key, exif.getAttribute(tag));
          }
          catch (Exception e)
          {
            // A failure on one tag is logged and the loop continues with the remaining entries.
            Debug.logException("SupportExifHelper", e);
          }
        }
      }
    }
    return attributes;
  }
}
