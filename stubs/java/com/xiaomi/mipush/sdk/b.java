package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stands in for the Xiaomi push SDK's client (MiPushClient), under the obfuscated name the app
 * calls; no registry serves it. It registers nothing: no id is ever held or delivered.
 */
public class b {

    /** Registers with the given app id and key. */
    public static void a(Context context, String appId, String appKey) {
    }

    /** Turns push off. */
    public static void h(Context context) {
    }

    /** Turns push on again. */
    public static void i(Context context) {
    }

    /** Clears the shown notifications. */
    public static void j(Context context) {
    }

    /** The registration id held, none here. */
    public static String k(Context context) {
        return null;
    }
}
