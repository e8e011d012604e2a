/*
 * Loads the four native libraries in a fixed order when the class is initialized, through ReLinker
 * when the application context exists and through System.loadLibrary otherwise.
 * tryRunSyncNativeMethod runs a native call once more after reloading them if the first try throws
 * UnsatisfiedLinkError.
 */
package com.renvozo.makeup.core;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;

public class NativeBaseClass {
    static {
        loadMakeup2xLibrary();
    }

    private static void loadMakeup2xLibrary() {
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mtimageloader");
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "fftw3");
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mtmakeup");
        } else {
            System.loadLibrary("mttypes");
            System.loadLibrary("mtimageloader");
            System.loadLibrary("fftw3");
            System.loadLibrary("mtmakeup");
        }
    }

    public static void tryRunSyncNativeMethod(Runnable runnable) {
        try {
            runnable.run();
        } catch (UnsatisfiedLinkError E) {
            // A second UnsatisfiedLinkError from the retried call is not caught and reaches the
            // caller.
            loadMakeup2xLibrary();
            runnable.run();
        }
    }
}
