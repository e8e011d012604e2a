/*
 * Every method ignores its arguments, so no receiver ever gets a command result.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stands in for the Xiaomi push SDK's client (MiPushClient); no registry serves it. It registers
 * nothing: no id is ever held or delivered.
 */
public class MiPushClient {

    /** Registers with the given app id and key. */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** Turns push off. */
    public static void disablePush(Context context) {
    }

    /** Turns push on again. */
    public static void enablePush(Context context) {
    }

    /** Clears the shown notifications. */
    public static void clearNotification(Context context) {
    }

    /** The registration id held, none here. */
    public static String getRegId(Context context) {
        return null;
    }
}
