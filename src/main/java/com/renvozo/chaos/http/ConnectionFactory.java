package com.renvozo.chaos.http;

/**
 * 请求创建工厂方法接口
 */

public interface ConnectionFactory {

    /**
     * 网络是否可用
     */
    boolean isAvailable();

    /**
     * 创建请求
     */
    HttpConnection createConnection();

}
