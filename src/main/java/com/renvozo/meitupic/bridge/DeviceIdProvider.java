/*
 * Fetches the push client id through a reflective static call that takes the application context.
 */
package com.renvozo.meitupic.bridge;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

import java.lang.reflect.Method;

/**
 * The push client id of this device, read from the push module by name; null when the module is
 * missing or has none.
 */
public class DeviceIdProvider {

    public static String getCid() {
        try {
            // The class is found by name at runtime, so a lookup or call failure, or a non-String
            // result, gives null.
            Method method = Class.forName("com.renvozo.pushagent.getui.mtxx.UserManager").getMethod("getCid", Context.class);
            return (String) method.invoke(null, BaseApplication.getApplication());
        } catch (Exception unused) {
            return null;
        }
    }
}
