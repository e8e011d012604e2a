/*
 * Closes any number of Closeables in one call, skipping nulls.
 */
package com.renvozo.library.analytics.device;

import java.io.Closeable;

public class IoUtils {
    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    // The exception is printed and the loop goes on, so a failure on one stream
                    // does not stop the rest from being closed.
                    e.printStackTrace();
                }
            }
        }
    }
}
