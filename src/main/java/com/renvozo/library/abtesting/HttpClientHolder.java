/*
 * Lazily creates one HttpManager that all A/B requests share.
 */
package com.renvozo.library.abtesting;

import com.renvozo.http.HttpManager;

public final class HttpClientHolder {
    public static HttpManager getClient() {
        // Double-checked locking; the volatile field makes the created instance visible to other
        // threads.
        if (client == null) {
            synchronized(HttpClientHolder.class) {
                if (client == null) {
                    client = new HttpManager();
                }
            }
        }
        return client;
    }

    private static volatile HttpManager client;
}
