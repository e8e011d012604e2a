/*
 * getInstance ignores its context and always returns one shared client, whose methods return at
 * once without doing anything.
 */
package com.vivo.push;

import android.content.Context;

/**
 * Stands in for the vivo push SDK's client (PushClient); no registry serves it. b(Context) and
 * b() keep the obfuscated names the app calls. It registers nothing: no id is held, no listener
 * is called.
 */
public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    /** Initializes the client. */
    public void initialize() {
    }

    /** Turns push on. */
    public void turnOnPush(IPushActionListener listener) {
    }

    /** Turns push off. */
    public void turnOffPush(IPushActionListener listener) {
    }

    /** The registration id, none here. */
    public String b(Context context) {
        return null;
    }

    /** The token, none here. */
    public String b() {
        return null;
    }
}
