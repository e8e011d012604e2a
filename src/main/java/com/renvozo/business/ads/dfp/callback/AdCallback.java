package com.renvozo.business.ads.dfp.callback;

import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Admob广告下载监听器
 */
public interface AdCallback {

    /**
     * 请求开始
     */
    void onLoadStart();

    /**
     * 请求异常
     */
    void onError(int errorCode, String errorMessage);

    /**
     * 广告下载完成
     */
    void onSuccess(NativeContentAd nativeContentAd);
}
