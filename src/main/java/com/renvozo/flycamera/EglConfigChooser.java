/*
 * Picks an EGL config with 8-bit red, green, blue and alpha that can render OpenGL ES 2, and can
 * also require it to be recordable.
 */
package com.renvozo.flycamera;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class EglConfigChooser {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public static EGLConfig chooseRgba8888Config(EGLDisplay display, boolean recordable) {
        // Configure EGL for RGBA8888
        int attribList[] = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,      // placeholder for recordable [@-3]
                EGL14.EGL_NONE
        };
        // The placeholder pair sits just before the final EGL_NONE; left as EGL_NONE it ends the
        // list early, and once set it requests recordable configs.
        if (recordable) {
            attribList[attribList.length - 3] = EGL_RECORDABLE_ANDROID;
            attribList[attribList.length - 2] = 1;
        }
        EGLConfig[] eglConfigs = new EGLConfig[1];
        int[] numEglConfigs = new int[1];
        // Only a false return throws; the match count is not read, so with no match the returned
        // element can be null.
        if (!EGL14.eglChooseConfig(display, attribList, 0, eglConfigs, 0, eglConfigs.length, numEglConfigs, 0)) {
            throw new RuntimeException("failed to find valid RGB8888 EGL14 EGLConfig");
        }
        return eglConfigs[0];
    }
}
