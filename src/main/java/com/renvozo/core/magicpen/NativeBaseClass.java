/*
 * Loads three native libraries in a fixed order when the class initialises, using ReLinker when
 * the application context exists and System.loadLibrary otherwise.
 */
package com.renvozo.core.magicpen;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;

/**
 * Base class that loads the native libraries needed by the magic pen engine.
 */
public class NativeBaseClass {
    static {
        loadMagicPenLibrary();
    }

    private static void loadMagicPenLibrary() {
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mtimageloader");
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "magicpen");
        }
        else {
            System.loadLibrary("mttypes");
            System.loadLibrary("mtimageloader");
            System.loadLibrary("magicpen");
        }
    }

    /**
     * If the native call is not linked yet, the libraries are loaded and the call is retried once;
     * a second failure propagates.
     */
    public static void trySyncRunNativeMethod(final Runnable runnable) {
        try {
            runnable.run();
        } catch (UnsatisfiedLinkError e) {
            loadMagicPenLibrary();
            runnable.run();
        }
    }
}
