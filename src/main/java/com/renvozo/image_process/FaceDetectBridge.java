/*
 * Calls the static face-detection methods of FaceManager by looking up the class and the method by
 * name at run time on every call. Any lookup or invocation failure is printed and returns null, or
 * does nothing for releaseDetector, instead of propagating.
 */
package com.renvozo.image_process;

import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;

import java.lang.reflect.Method;

// reaches FaceManager by reflection
public class FaceDetectBridge
{
  public static FaceDetector getDetector()
  {
    try
    {
      // Passing null as the receiver works only because the target methods are static. The name
      // strings must match FaceManager's method names, which are marked @Keep.
      Method method = Class.forName("com.renvozo.image_process.FaceManager").getMethod("getFaceDetectorInstance", new Class[0]);
      method.setAccessible(true);
      return (FaceDetector)method.invoke(null, new Object[0]);
    }
    catch (Exception e)
    {
      Debug.printException(e);
    }
    return null;
  }
  
  public static FaceData detectFaces(NativeBitmap bitmap)
  {
    try
    {
      // The parameter type array must match the NativeBitmap signature exactly, or getMethod
      // throws and the method returns null.
      Method method = Class.forName("com.renvozo.image_process.FaceManager").getMethod("faceDetect_NativeBitmap", new Class[] { NativeBitmap.class });
      method.setAccessible(true);
      return (FaceData)method.invoke(null, new Object[] { bitmap });
    }
    catch (Exception e)
    {
      Debug.printException(e);
    }
    return null;
  }
  
  public static void releaseDetector()
  {
    try
    {
      Method method = Class.forName("com.renvozo.image_process.FaceManager").getMethod("faceDetect_release", new Class[0]);
      method.setAccessible(true);
      method.invoke(null, new Object[0]);
      return;
    }
    catch (Exception e)
    {
      Debug.printException(e);
    }
  }
}
