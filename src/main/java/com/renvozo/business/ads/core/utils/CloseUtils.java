/*
 * Closes a resource, logging any exception from close instead of throwing it.
 */
package com.renvozo.business.ads.core.utils;

import java.io.Closeable;

/**
 * 关闭资源，忽略关闭时的异常。
 */
public final class CloseUtils {

    private CloseUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted and ignored.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }
}
