/*
 * Subclasses usually override onSuccess and onError, which are empty by default. Overriding the
 * handle methods instead separates server errors from missing answers, which otherwise both reach
 * onError.
 */
package com.renvozo.mtcommunity.common.network.api.impl;

import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;

/**
 * Result of an API request. The network layer calls handleResponseSuccess, handleResponseFailure
 * (the server answered with an error) or handleFailure (no answer); by default these pass on to
 * onSuccess and onError.
 */
public abstract class ResponseCallback<T> {

    /**
     * Whether the network layer may cache this answer.
     */
    protected boolean shouldCacheResponse() {
        // Allows caching by default; a subclass returns false to opt out.
        return true;
    }

    public void handleResponseSuccess(T data, boolean isFromCache) {
        onSuccess(data, isFromCache);
    }

    public void handleResponseFailure(ResponseBean bean) {
        onError(bean);
    }

    public void handleFailure(ResponseBean bean) {
        onError(bean);
    }

    public void onSuccess(T data, boolean isFromCache) {
    }

    public void onError(ResponseBean error) {
    }
}
