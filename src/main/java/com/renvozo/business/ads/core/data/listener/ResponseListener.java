/*
 * Receives a request's parsed result, or a status, description code and optional value.
 */
package com.renvozo.business.ads.core.data.listener;

import android.support.annotation.Nullable;

/**
 * 请求响应的Listener
 *
 */
public interface ResponseListener<T> {
    void onSuccess(T t);
    void onResult(int status, String descCode, @Nullable T bean);
}
