package com.renvozo.pushkit.mtpush.sdk;

import android.content.Context;

/**
 * Stands in for the in-house push service's SDK, absent from the tree: it registers nothing.
 */
public class MTPushManager {
    private static final MTPushManager INSTANCE = new MTPushManager();

    public static MTPushManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug) {
    }

    public void startPush(Context context) {
    }

    public void stopPush(Context context) {
    }
}
