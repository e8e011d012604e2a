/*
 * Opens the beauty editing screen by calling static entry points that are named only as strings
 * and resolved by reflection on every call. A null receiver is passed, so each target must be
 * static, and its boolean result is returned. Any Exception, from a missing class to a throwing
 * target, becomes false.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class BeautyLauncher {

    public static boolean startBeautyMain(Activity activity, String gLBackgroundData, boolean onlyOnlineMaterialFilter) {
        try {
            // getMethod matches the exact parameter list, with Boolean.TYPE meaning primitive
            // boolean. If the target's signature drifts, lookup throws NoSuchMethodException and
            // the caller silently gets false.
            Method method = Class.forName("com.mt.mtxx.mtxx.beauty.BeautyMainActivity").getMethod("startBeautyMainActivity", new Class[]{Activity.class, String.class, Boolean.TYPE});
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[]{activity, gLBackgroundData, Boolean.valueOf(onlyOnlineMaterialFilter)})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean startBeautyMainFromImg(Activity activity, String effectSize2EditData, boolean needEffectSize2, String fromWhite, boolean isNewTaskModel, boolean onlyOnlineMaterialFilter, Intent isNewIntentIntent, boolean onResumePopSubAllLevel) {
        try {
            // Here effectSize2EditData comes before fromWhite. Both are String, so swapping them
            // would still resolve and run, with the values exchanged.
            Method method = Class.forName("com.mt.mtxx.mtxx.beauty.BeautyMainActivity").getMethod("startBeautyMainActivityFromIMGMainActivity", new Class[]{Activity.class, String.class, Boolean.TYPE, String.class, Boolean.TYPE, Boolean.TYPE, Intent.class, Boolean.TYPE});
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[]{activity, effectSize2EditData, Boolean.valueOf(needEffectSize2), fromWhite, Boolean.valueOf(isNewTaskModel), Boolean.valueOf(onlyOnlineMaterialFilter), isNewIntentIntent, Boolean.valueOf(onResumePopSubAllLevel)})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean startBeautyMain(Context context, Intent intent, String fromWhite, boolean isNewTaskModel, boolean onlyOnlineMaterialFilter) {
        try {
            // Resolves a different overload of startBeautyMainActivity, picked by its five-type
            // Context/Intent parameter list instead of the Activity/String one above.
            Method method = Class.forName("com.mt.mtxx.mtxx.beauty.BeautyMainActivity").getMethod("startBeautyMainActivity", new Class[]{Context.class, Intent.class, String.class, Boolean.TYPE, Boolean.TYPE});
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[]{context, intent, fromWhite, Boolean.valueOf(isNewTaskModel), Boolean.valueOf(onlyOnlineMaterialFilter)})).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }
}
