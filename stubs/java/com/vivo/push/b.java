package com.vivo.push;

import android.content.Context;

/**
 * Stands in for the vivo push SDK's client (PushClient), under the obfuscated names the app calls;
 * no registry serves it. It registers nothing: no id is held, no listener is called.
 */
public class b {
    private static final b INSTANCE = new b();

    public static b a(Context context) {
        return INSTANCE;
    }

    /** Initializes the client. */
    public void a() {
    }

    /** Turns push on. */
    public void a(a listener) {
    }

    /** Turns push off. */
    public void b(a listener) {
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
