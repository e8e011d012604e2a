/*
 * Receives a server status code with either a description or an error text.
 */
package com.renvozo.business.ads.core.data.listener;

/**
 * 请求服务器状态返回的Listener
 *
 */
public interface StatusListener {
    void onSuccess(int status, String desc);
    void onFailure(int status, String error);
}
