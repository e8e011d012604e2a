package com.renvozo.business.ads.analytics.common;

import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * 网络请求的基本行为.<br/>
 * 客户端与服务端进行交互的接口行为规范<br/>
 */
public interface ReportRequest {

    /**
     * 获取请求体.
     *
     * @return 请求实体.
     */
    byte[] getBody() throws IOException;

    /**
     * 获取请求体的内容类型字符串.
     *
     * @return 用于构造请求体媒体类型的字符串.
     */
    String getUrl();

    /**
     * 请求成功之后的处理.
     */
    void onSuccess();

    /**
     * 请求失败之后的处理.
     */
    void onFailure();

    /**
     * 检查返回的网络请求数据.
     *
     * @param data 返回的网络请求数据.
     *
     * @return 返回的数据是否有效.
     */
    boolean checkResponse(@NonNull String data);
}
