/*
 * Wraps the native makeup library behind one lazily created instance. ndkInit runs nCheckSecurity
 * through NativeBaseClass and stores the result in bSecurity, which decides whether nCheckDebug
 * runs. It then prepares the temporary directory, finds the installed package path and passes that
 * path with the app's assets to nInit. The other methods pass straight through to native calls;
 * setMaterialDir and encryptFile first check the file system.
 */
package com.renvozo.makeup.core;

import com.renvozo.library.util.Debug.Debug;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;

public class MakeupJNIConfig extends NativeBaseClass
{
  public static final String NATIVE_MIN_REVISION_VERSION = "1";
  public static final String NATIVE_VERSION = "2.2";
  private static final String TAG = "MakeupJNIConfig";
  private static MakeupJNIConfig makeupJNIConfig = null;
  boolean bSecurity;
  /**
   * Starts as the device data directory path and is replaced by the directory given to ndkInit.
   */
  private String mTempDir = Environment.getDataDirectory().getAbsolutePath();

  /**
   * Expects the native version string to have at least three '|'-separated parts and accepts only
   * a first part of exactly 2.2 with a second part of at least 1. For example, '2.2|3|x' is
   * logged, while '2.2|0|x' or '2.3|5|x' throw. Fewer than three parts throws
   * ArrayIndexOutOfBoundsException, and a non-numeric second part throws NumberFormatException.
   */
  private static void checkNativeVersion()
  {
    String[] versionParts = nGetNativeVersion().split("\\|");
    int i;
    if ((versionParts[0].equals("2.2")) && (Integer.parseInt(versionParts[1]) >= Integer.parseInt("1")))
      i = 1;
    else
      i = 0;
    if (i == 0)
      throw new RuntimeException("Native Version ERROR:require min version:2.2.1 ,current is " + versionParts[0] + "." + versionParts[1] + "[" + versionParts[2] + "]");
    Debug.i(Debug.TAG, "Native Version: " + versionParts[0] + "." + versionParts[1] + "[" + versionParts[2] + "]");
  }

  /**
   * Calls the native encryption only when the source file exists; otherwise it returns false
   * without touching destPath.
   */
  public static boolean encryptFile(String srcPath, String destPath)
  {
    File file = new File(srcPath);
    boolean result = false;
    if (file != null)
    {
      result = false;
      if (file.exists())
        result = nEnCryptFile(srcPath, destPath);
    }
    return result;
  }

  /**
   * Creates the instance on the first call and returns that same instance afterwards.
   */
  public static MakeupJNIConfig instance()
  {
    if (makeupJNIConfig == null)
      makeupJNIConfig = new MakeupJNIConfig();
    return makeupJNIConfig;
  }

  public static boolean isApplicationLegal()
  {
    return nCheckSecurity();
  }

  private static native boolean nCheckDebug(Context context);

  private static native boolean nCheckSecurity();

  private static native String nDeCryptFile(String path);

  private static native boolean nEnCryptFile(String srcPath, String destPath);

  private static native String nGetNativeVersion();

  private static native boolean nInit(Context context, AssetManager assetManager, String sourceDir, String tempDir);

  private static native boolean nSetMaterialDir(String dir);

  private static native boolean nSetMaxFaceCount(int count);

  public String decryptFile(String path)
  {
    return nDeCryptFile(path);
  }

  public String getNativeVersion()
  {
    return nGetNativeVersion();
  }

  public boolean ndkInit(Context context, String tempDir)
  {
    String sourceDir = null;
    AssetManager assetManager;
    if (context == null)
    {
      Debug.e("MakeupJNIConfig", "ndkInit error: context is null");
      assetManager = null;
    }
    else
    {
      assetManager = context.getAssets();
    }
    // The security result is stored in bSecurity here because the check below reads that field to
    // decide whether nCheckDebug runs.
    NativeBaseClass.tryRunSyncNativeMethod(new Runnable()
    {
      public void run()
      {
        MakeupJNIConfig.this.bSecurity = MakeupJNIConfig.nCheckSecurity();
      }
    });
    try
    {
      // nCheckDebug runs only when the security check returned false, and any Throwable it throws
      // is caught here instead of reaching the caller.
      if (!this.bSecurity)
        nCheckDebug(context);
    }
    catch (Throwable checkError)
    {
      try
      {
        Debug.e("MakeupJNIConfig", "ndkInit error: nCheckDebug");
      }
      catch (Throwable logError)
      {
        try
        {
          nCheckDebug(context);
        }
        catch (Throwable retryError)
        {
          Debug.e("MakeupJNIConfig", "ndkInit error: nCheckSecurity");
        }
      }
    }
    // A null tempDir aborts initialisation. A missing directory is created before native code
    // receives the path, which is also kept in mTempDir.
    if (tempDir == null)
      throw new RuntimeException("ndkInit error: tempPath is null");
    File file = new File(tempDir);
    if (!file.exists())
      file.mkdirs();
    this.mTempDir = tempDir;
    PackageManager packageManager = context.getPackageManager();
    try
    {
      // sourceDir becomes the installed APK path of this package. If the package cannot be found,
      // the error is rethrown as a RuntimeException.
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
      if (applicationInfo != null)
        sourceDir = applicationInfo.sourceDir;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      throw new RuntimeException("Unable to locate assets, aborting...");
    }
    return nInit(context, assetManager, sourceDir, tempDir);
  }

  /**
   * Like ndkInit, this rejects a null directory with a RuntimeException and creates a missing
   * directory before passing it to native code.
   */
  public boolean setMaterialDir(String dir)
  {
    if (dir == null)
      throw new RuntimeException("ndkInit error: dir is null");
    File file = new File(dir);
    if (!file.exists())
      file.mkdirs();
    return nSetMaterialDir(dir);
  }

  public void setMaxFaceCount(int count)
  {
    nSetMaxFaceCount(count);
  }

  public static enum EffectModule
  {
    Makeup,
    PhotoSticker
  }
}
