package com.renvozo.business.ads.core.callback;

/**
 * 回调接口
 */
public interface ResultCallback {
    /**
     * Called when the operation starts, before any error is reported.
     */
    void onStart();

    /**
     * 失败
     *
     * @param code  错误码
     * @param msg   错误信息
     */
    void onError(int code, String msg);
}
