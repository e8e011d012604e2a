/*
 * Loads the image-effect native libraries when the class is initialized, through ReLinker when
 * MteApplication has a context and through System.loadLibrary otherwise. It also lets callers
 * retry a native call after reloading them.
 */
package com.renvozo.core;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.types.NDebug;

public class NativeBaseClass {
    /**
     * Sends ReLinker's log messages to NDebug under the "relinker" tag.
     */
    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String s) {
            NDebug.d("relinker", s);
        }
    };

    static {
        loadImageEffectsLibrary();
    }

    private static void loadImageEffectsLibrary() {
        // Some loads are wrapped so that their failure is ignored, while an uncaught failure stops
        // the remaining loads. The first load catches only Exception, so an Error from it is not
        // suppressed.
        if (MteApplication.getInstance().getContext() != null) {
            try {
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "fftw3");
            } catch (Exception e) {
            }
            // Unlike the wrapped loads, a failure here propagates and the libraries after it are
            // not loaded.
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            try {
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "HairDrawing");
            } catch (Throwable t) {
            }
            try {
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mlabsegment");
            } catch (Throwable t) {
            }

            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mtimageloader");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "effect_core");
        } else {
            try {
                System.loadLibrary("fftw3");
            } catch (Exception e) {
            }
            System.loadLibrary("mttypes");
            try {
                System.loadLibrary("HairDrawing");
            } catch (Throwable t) {
            }
            try {
                System.loadLibrary("mlabsegment");
            } catch (Throwable t) {
            }
            System.loadLibrary("mtimageloader");
            System.loadLibrary("effect_core");
        }
    }

    /**
     * Runs the task. If a native method is not yet linked, it reloads all libraries and runs the
     * task once more, and a second failure reaches the caller.
     */
    public static void trySyncRunNativeMethod(Runnable runnable) {
        try {
            runnable.run();
        } catch (UnsatisfiedLinkError error) {
            loadImageEffectsLibrary();
            runnable.run();
        }
    }

}
