/*
 * Adds timestamp in whole seconds, e.g. 12345 ms becomes 12, overwriting any earlier timestamp
 * entry.
 */
package com.renvozo.pushagent.getui.api;

/**
 * Stamps a request before it is sent. The signature itself needs the app's secret, which is not
 * part of this tree, so only the timestamp is added.
 */
public class RequestSigner {

    public static void sign(RequestParams params) {
        params.put("timestamp", System.currentTimeMillis() / 1000);
    }
}
