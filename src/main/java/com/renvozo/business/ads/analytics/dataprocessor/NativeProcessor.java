/*
 * Handles report bytes. The processing it does returns them unchanged.
 */
package com.renvozo.business.ads.analytics.dataprocessor;

import android.content.Context;

/**
 * 上报数据的处理（原为加密）。加密材料不随应用提供，数据原样返回。
 */
public final class NativeProcessor {

    private NativeProcessor() {
    }

    /**
     * Returns body as it is. Every other argument is ignored.
     */
    public static byte[] a(Context context, String key, int type, String secret, String salt, byte[] body,
                           int offset, int codeVersion) {
        return body;
    }
}
