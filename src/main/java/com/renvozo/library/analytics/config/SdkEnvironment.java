/*
 * Static paths under external storage, plus loading of the "ana-sdk" native library.
 * loadNativeLibrary uses ReLinker when SdkConfig has a context and falls back to
 * System.loadLibrary otherwise.
 */
package com.renvozo.library.analytics.config;

import android.content.Context;
import android.os.Environment;

import com.getkeepsafe.relinker.ReLinker;

public class SdkEnvironment {

    public static final String unusedKey = null;

    public static final String configFilePath = Environment.getExternalStorageDirectory() + "/MTAnalyticsSdkConfig.xml";

    public static final String cacheDirPath = Environment.getExternalStorageDirectory() + "/.analytics";

    public static void loadNativeLibrary() {
        Context context = SdkConfig.getGlobalContext();
        // ReLinker needs a context. On this fallback path load failures are printed and swallowed,
        // while the ReLinker call below has no catch.
        if (context == null) {
            try {
                System.loadLibrary("ana-sdk");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            ReLinker.loadLibrary(context, "ana-sdk");
        }
    }

}
