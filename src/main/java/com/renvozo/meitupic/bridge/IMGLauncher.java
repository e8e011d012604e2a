/*
 * Opens the image editing main screen through static methods found by reflection on each call. The
 * three methods target one entry for arriving from the beauty screen and two overloads of
 * startIMGMainActivity, which are told apart only by their Class arrays. Each returns the target's
 * boolean result, or false when any Exception occurs, including a null result failing to unbox.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class IMGLauncher {
    public static boolean startIMGMainFromBeauty(Activity activity, String fromWhite, String effectSize2EditData, boolean isNewTaskModel, boolean onlyOnlineMaterialFilter, boolean onResumePopSubAllLevel, Intent isNewIntentIntent, boolean onlyReleaseBeautyShareImageMask) {
        try {
            // Here fromWhite comes before effectSize2EditData, the reverse of
            // BeautyLauncher.startBeautyMainFromImg. Both are String, so a mix-up compiles,
            // resolves and runs with swapped values.
            Method method = Class.forName("com.renvozo.mtxx.img.IMGMainActivity").getMethod("startIMGMainActivityFromBeautyMainActivity", new Class[]{Activity.class, String.class, String.class, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Intent.class, Boolean.TYPE});
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[]{activity, fromWhite, effectSize2EditData, Boolean.valueOf(isNewTaskModel), Boolean.valueOf(onlyOnlineMaterialFilter), Boolean.valueOf(onResumePopSubAllLevel), isNewIntentIntent, Boolean.valueOf(onlyReleaseBeautyShareImageMask)})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean startIMGMain(Context context, Intent quickSaveIntent, String fromWhite, boolean needQuickSave, String gLBackgroundData, boolean onlyOnlineMaterialFilter) {
        try {
            Method method = Class.forName("com.renvozo.mtxx.img.IMGMainActivity").getMethod("startIMGMainActivity", new Class[]{Context.class, Intent.class, String.class, Boolean.TYPE, String.class, Boolean.TYPE});
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[]{context, quickSaveIntent, fromWhite, Boolean.valueOf(needQuickSave), gLBackgroundData, Boolean.valueOf(onlyOnlineMaterialFilter)})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean startIMGMain(Context context, String fromWhite, boolean onlyOnlineMaterialFilter) {
        try {
            // This is the three-parameter overload. Lookup needs primitive boolean as the last
            // type, so a target declaring Boolean.class would not match and this returns false.
            Method method = Class.forName("com.renvozo.mtxx.img.IMGMainActivity").getMethod("startIMGMainActivity", new Class[]{Context.class, String.class, Boolean.TYPE});
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[]{context, fromWhite, Boolean.valueOf(onlyOnlineMaterialFilter)})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

}
