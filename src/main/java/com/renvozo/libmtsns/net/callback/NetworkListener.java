/*
 * Only onResult is abstract; onError, onProgress and onFinish are empty by default, so a subclass
 * overrides just the callbacks it needs.
 */
package com.renvozo.libmtsns.net.callback;

/**
 * Hears the requests of one NetworkProxy call. onResult gets each response body and returns
 * whether to go on with the next request; onFinish follows when every request succeeded.
 */
public abstract class NetworkListener {

    public abstract boolean onResult(String tag, long taskID, String result);

    public void onError(String tag, long taskID, int statusCode, Exception e) {
    }

    public void onProgress(String tag, long taskID, int progress) {
    }

    public void onFinish() {
    }
}
