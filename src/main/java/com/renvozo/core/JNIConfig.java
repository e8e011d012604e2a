/*
 * Wraps native configuration calls: a version check that parses the native version string,
 * security and lite-mode queries, native initialization with the app's assets, APK path and a temp
 * directory, and setting a material directory. Because it extends NativeBaseClass, class
 * initialization loads the shared native libraries before any native method here runs. ndkInit and
 * setMaterialDir create their directories before they pass the paths to native code.
 */
package com.renvozo.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;

import com.renvozo.core.types.NDebug;

import java.io.File;

public class JNIConfig extends NativeBaseClass {
    /**
     * Minimum revision accepted within NATIVE_VERSION, which checkNativeVersion parses as an int
     * before comparing.
     */
    public static final String NATIVE_MIN_REVISION_VERSION = "1";
    public static final String NATIVE_VERSION = "1.1";
    private static final String TAG = "JNIConfig";
    private static JNIConfig makeupJNIConfig = null;

    public static boolean checkLite() {
        return nCheckLite();
    }

    private static void checkNativeVersion() {
        // The native string is split on '|' into version, revision and a third field shown in
        // brackets. For example, "1.1|3|x" passes because 3 >= 1, while "1.0|5|x" fails the exact
        // version match. Both messages below read index 2, so at least three fields are expected.
        String[] arrNativeVersion = nGetNativeVersion().split("\\|");
        boolean legal = false;
        if (arrNativeVersion[0].equals(NATIVE_VERSION)) {
            // A non-numeric revision makes parseInt throw NumberFormatException before the
            // legality check.
            int revision = Integer.parseInt(arrNativeVersion[1]);
            int minRevision = Integer.parseInt(NATIVE_MIN_REVISION_VERSION);
            if (revision >= minRevision) {
                legal = true;
            }
        }
        if (!legal) {
            throw new RuntimeException("Native Version ERROR:require min version:" + NATIVE_VERSION + "." + NATIVE_MIN_REVISION_VERSION + " ,current is " + arrNativeVersion[0] + "." + arrNativeVersion[1] + "[" + arrNativeVersion[2] + "]");
        } else {
            NDebug.i(NDebug.TAG, "Native Version: " + arrNativeVersion[0] + "." + arrNativeVersion[1] + "[" + arrNativeVersion[2] + "]");
        }
    }

    public static AssetManager getAssetManager() {
        return MteApplication.getInstance().getContext().getAssets();
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static JNIConfig instance() {
        if (makeupJNIConfig == null) {
            makeupJNIConfig = new JNIConfig();
        }
        return makeupJNIConfig;
    }

    public static boolean isApplicationLegal() {
        return nCheckSecurity();
    }

    private static native boolean nCheckDebug(Context ctx);

    private static native boolean nCheckLite();

    private static native boolean nCheckSecurity();

    private static native String nGetNativeVersion();

    private static native boolean nInit(Context ctx, AssetManager asset, String apkPath, String tempPath);

    private static native boolean nSetMaterialDir(String dir);

    public String getNativeVersion() {
        return nGetNativeVersion();
    }

    public boolean ndkInit(Context ctx, String tempPath) {
        AssetManager asset = null;
        if (null == ctx) {
            NDebug.e(TAG, "ndkInit error: context is null");
        } else {
            asset = ctx.getAssets();
        }

        // When the native security check fails, the native debug check runs, and anything it
        // throws, including Errors, is swallowed so that initialization goes on.
        if (!nCheckSecurity()) {
            try {
                nCheckDebug(ctx);
            } catch (Throwable th) {
            }
        }
        // A null tempPath skips all of this and reaches the RuntimeException at the end instead of
        // returning false.
        if (tempPath != null) {
            File file = new File(tempPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            String apkPath = null;
            PackageManager pm = ctx.getPackageManager();
            try {
                // sourceDir is the installed APK's path and is handed to native init. A failed
                // package lookup aborts with a RuntimeException.
                ApplicationInfo app = pm.getApplicationInfo(ctx.getPackageName(), 0);
                if (app != null) {
                    apkPath = app.sourceDir;
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("Unable to locate assets, aborting...");
            }
            try {
                // Exceptions from native init become false, but Errors such as
                // UnsatisfiedLinkError still propagate.
                return nInit(ctx, asset, apkPath, tempPath);
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
        throw new RuntimeException("ndkInit error: tempPath is null");
    }

    public boolean setMaterialDir(String dir) {
        if (dir != null) {
            // Missing directories, including parents, are created before the path goes to native
            // code. A null dir throws rather than returning false.
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return nSetMaterialDir(dir);
        }
        throw new RuntimeException("ndkInit error: dir is null");
    }
}
