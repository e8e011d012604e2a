/*
 * Reaches camera features by reflection: it builds the community camera Intent, initialises native
 * code and loads the segment shader. Lookup or invocation failures are swallowed and give null,
 * nothing or false.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class CameraLauncher {
    public static Intent obtainCommunityCameraIntent(Activity fromActivity) {
        try {
            Method method = Class.forName("com.renvozo.app.meitucamera.ActivityCamera").getMethod("obtainCameraIntentForCommunity", new Class[]{Activity.class});
            method.setAccessible(true);
            return (Intent) method.invoke(null, new Object[]{fromActivity});
        } catch (Exception unused) {
            // A null Intent means the lookup or call failed, so callers must check before starting
            // it.
            return null;
        }
    }

    public static void initNdk(Context context) {
        try {
            Method method = Class.forName("com.renvozo.app.meitucamera.api.CameraApi").getMethod("ndkInit", new Class[]{Context.class});
            method.setAccessible(true);
            // Any failure is silent, so callers cannot learn whether native setup ran.
            method.invoke(null, new Object[]{context});
        } catch (Exception unused) {
        }
    }

    public static boolean loadSegmentShader() {
        try {
            Method method = Class.forName("com.renvozo.app.meitucamera.api.CameraApi").getMethod("loadSegmentShaderIfNeed", new Class[0]);
            method.setAccessible(true);
            return ((Boolean) method.invoke(null, new Object[0])).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }
}
