/*
 * Prepares the native pen engine through a lazily created shared instance. ndkInit makes sure the
 * temporary folder exists, then passes the app's AssetManager and the folder path to native code
 * and returns whether that succeeded.
 */
package com.renvozo.core.magicpen;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;

/**
 * Set-up of the native pen engine: its assets and the folder for its temporary files.
 */
public class MagicPenJNIConfig extends NativeBaseClass {

    private static MagicPenJNIConfig instance;

    private static native boolean nInit(AssetManager assets, String tempPath);

    private static native boolean nCheckBlendMaxMinSupport();

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized MagicPenJNIConfig instance() {
        if (instance == null) {
            instance = new MagicPenJNIConfig();
        }
        return instance;
    }

    /** Whether the GL of this device can blend by maximum and minimum, which some pens need. */
    public static boolean checkBlendMaxMinSupport() {
        return nCheckBlendMaxMinSupport();
    }

    public boolean ndkInit(Context context, String tempPath) {
        // The folder is created before the native init, so the native side finds the path present.
        File folder = new File(tempPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return nInit(context.getAssets(), tempPath);
    }
}
