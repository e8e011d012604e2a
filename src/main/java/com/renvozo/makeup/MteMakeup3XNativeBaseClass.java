/*
 * Loads the six native libraries that the makeup JNI classes depend on, in one fixed order. When
 * the application context is available, ReLinker loads them and reports through
 * Makeup3XJNIConfig.logger. Otherwise System.loadLibrary loads them. The constructor repeats the
 * load for every instance, and Makeup3XJNIConfig's static initializer calls it before any of its
 * native methods run.
 */
package com.renvozo.makeup;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.makeup.core.Makeup3XJNIConfig;

public class MteMakeup3XNativeBaseClass {

    public MteMakeup3XNativeBaseClass() {
        loadMakeup3XLibrary();
    }

    public static void loadMakeup3XLibrary() {
        // Both branches load the same libraries in the same order; keep them matching when adding
        // or removing one.
        if (null != MteApplication.getInstance().getContext()) {
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "android-skia");
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "ffmpeg");
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "gnustl_shared");
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "mlabmakeup");
            ReLinker.log(Makeup3XJNIConfig.logger).loadLibrary(MteApplication.getInstance().getContext(), "mtmakeup3");
        } else {
            System.loadLibrary("mttypes");
            System.loadLibrary("android-skia");
            System.loadLibrary("ffmpeg");
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mlabmakeup");
            System.loadLibrary("mtmakeup3");
        }
    }
}
