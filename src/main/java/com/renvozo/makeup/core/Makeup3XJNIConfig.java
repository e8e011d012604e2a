/*
 * Configures the native makeup engine through JNI: version lookup, initialization with the APK
 * path and a temp directory, material directories and a native security check. Loading the class
 * runs the static block, which loads the native libraries before any native method can be called.
 * ndkInit stores the application context, which getAssetManager later prefers over the
 * MteApplication context. The instance is a lazily created singleton whose methods are thin
 * wrappers that validate or create directories and then call the matching native function.
 */
package com.renvozo.makeup.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;
import com.renvozo.makeup.MteMakeup3XNativeBaseClass;

import java.io.File;

@Keep
public class Makeup3XJNIConfig {
    public static final String NATIVE_VERSION = "1.0";
    public static final String NATIVE_MIN_REVISION_VERSION = "0";
    private static final String TAG = "Makeup3XJNIConfig";
    /**
     * Forwards ReLinker's loading messages to NDebug.d with the tag "relinker";
     * MteMakeup3XNativeBaseClass passes it to every ReLinker load.
     */
    public static ReLinker.Logger logger = new ReLinker.Logger() {
        public void log(String message) {
            NDebug.d("relinker", message);
        }
    };
    private static Makeup3XJNIConfig configInstance;
    /**
     * Set by ndkInit from a non-null context; stays null until then, which makes getAssetManager
     * use its fallback.
     */
    private static Context applicationContext;

    static {
        MteMakeup3XNativeBaseClass.loadMakeup3XLibrary();
        configInstance = null;
    }

    private Makeup3XJNIConfig() {
    }

    private static native String nativeGetNativeVersion();

    private static native boolean nativeInit(Context context, String apkPath, String tempFileDir);

    private static native boolean nativeSetCustomMaterialDir(String materialPath, String dir);

    private static native boolean nativeSetMaterialDir(String dir);

    private static native boolean nativeCheckDebug(Context context);

    /**
     * Creates the object on the first call and returns that same object afterwards.
     */
    public static Makeup3XJNIConfig instance() {
        if (configInstance == null) {
            configInstance = new Makeup3XJNIConfig();
        }

        return configInstance;
    }

    private static native boolean nativeCheckSecurity();

    /**
     * Expects the native version string to have at least three '|'-separated fields: major,
     * revision and a label. It passes only when the major field equals "1.0" and the revision
     * parses to 0 or more, so "1.0|3|x" passes and "2.0|0|x" throws RuntimeException.
     */
    private static void checkNativeVersion() {
        String[] v = nativeGetNativeVersion().split("\\|");
        boolean versionAllow = false;

        if (v[0].equals("1.0") && Integer.parseInt(v[1]) >= Integer.parseInt("0")) {
            versionAllow = true;
        }

        if (!versionAllow) {
            throw new RuntimeException("Native Version ERROR:require min version:1.0.0 ,current is " + v[0] + "." + v[1] + "[" + v[2] + "]");
        } else {
            NDebug.i(NDebug.TAG, "Native Version: " + v[0] + "." + v[1] + "[" + v[2] + "]");
        }
    }

    public String getNativeVersion() {
        return nativeGetNativeVersion();
    }

    /**
     * Steps run in this order: store the application context, run the native security check,
     * create the temp directory, look up the APK's sourceDir, then call nativeInit.
     */
    public boolean ndkInit(Context context, String tempFileDir) {
        if (context == null) {
            NDebug.e(TAG, "ndkInit error: context is null");
        } else {
            applicationContext = context.getApplicationContext();
        }

        // The debug check runs only when the security check fails, and any Throwable it raises is
        // swallowed so that initialization continues.
        if (!nativeCheckSecurity()) {
            try {
                nativeCheckDebug(context);
            } catch (Throwable ignored) {
                ;
            }
        }

        if (tempFileDir != null) {
            File file = new File(tempFileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        // A null tempFileDir throws RuntimeException instead of returning false. A package lookup
        // failure also throws. An Exception from nativeInit is printed and turned into false.
        if (tempFileDir != null) {
            String APKSourcePath = null;
            PackageManager packageManager = context.getPackageManager();

            try {
                ApplicationInfo packageInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    APKSourcePath = packageInfo.sourceDir;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("Unable to locate assets, aborting...");
            }

            try {
                return nativeInit(context, APKSourcePath, tempFileDir);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            throw new RuntimeException("ndkInit error: tempPath is null");
        }
    }

    /**
     * Only svipMaterialPath is created if missing; materialPath is passed to native code as given.
     */
    public boolean setCustomMaterialDir(String materialPath, String svipMaterialPath) {
        if (svipMaterialPath != null) {
            File file = new File(svipMaterialPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            return nativeSetCustomMaterialDir(materialPath, svipMaterialPath);
        } else {
            throw new RuntimeException("ndkInit error: dir is null");
        }
    }

    public boolean setMaterialDir(String materialPath) {
        if (materialPath != null) {
            File file = new File(materialPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            return nativeSetMaterialDir(materialPath);
        } else {
            throw new RuntimeException("ndkInit error: dir is null");
        }
    }

    /**
     * Returns the stored application context's assets if ndkInit has set one; otherwise it uses
     * the MteApplication context, or returns null if that is missing too.
     */
    public static AssetManager getAssetManager() {
        if (applicationContext == null) {
            return MteApplication.getInstance() != null && MteApplication.getInstance().getContext() != null ? MteApplication.getInstance().getContext().getAssets() : null;
        } else {
            return applicationContext.getAssets();
        }
    }

    /**
     * Returns the native security check directly, the same check ndkInit runs before deciding
     * whether to call the debug check.
     */
    public static boolean isApplicationLegal() {
        return nativeCheckSecurity();
    }
}
