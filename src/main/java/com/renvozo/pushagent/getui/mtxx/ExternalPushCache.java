/*
 * A static map from push type value to the latest bean; a new bean replaces the old one for its
 * type, and nothing here removes entries.
 */
package com.renvozo.pushagent.getui.mtxx;

import android.util.SparseArray;

import com.renvozo.pushagent.getui.mtxx.bean.ExternalPushBean;

/**
 * The last external push message of each type ({@link ExternalPushNotifier.PushType} value),
 * kept until the screen it opens shows it.
 */
public class ExternalPushCache {
    /**
     * Guarded by the synchronized accessors, since SparseArray itself is not thread-safe.
     */
    private static final SparseArray<ExternalPushBean> BEANS = new SparseArray<>();

    public static synchronized void putPushBean(int type, ExternalPushBean bean) {
        BEANS.put(type, bean);
    }

    /** Null when no message of that type was received. */
    public static synchronized ExternalPushBean getPushBean(int type) {
        return BEANS.get(type);
    }
}
