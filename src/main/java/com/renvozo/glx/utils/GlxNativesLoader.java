/*
 * Loads the glx library at most once per process, with the flag guarded by the synchronized
 * method.
 */
package com.renvozo.glx.utils;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;

/**
 * Loads the native library of the glx engine once per process.
 */
public class GlxNativesLoader {

    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        // Uses ReLinker when the application context is available, and plain System.loadLibrary
        // otherwise. If either call throws, loaded stays false and the next call tries again.
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "glx");
        } else {
            System.loadLibrary("glx");
        }
        loaded = true;
    }
}
