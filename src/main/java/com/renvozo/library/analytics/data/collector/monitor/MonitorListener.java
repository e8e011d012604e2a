package com.renvozo.library.analytics.data.collector.monitor;

import android.support.annotation.WorkerThread;

import java.util.Map;

/**
 * 此接口类将被 {@link MonitorCollector} 调用
 */
public interface MonitorListener {

    /**
     * 记录一个监控事件。
     *
     * @param httpCode   当前数据的 HTTP 的状态码
     * @param respCode   服务器返回的内容的 code
     * @param elapseTime 当前请求的耗时
     * @param connect    当前请求是否连接成功
     * @param errorCode  连接失败时的错误代码。 成功时为 0
     * @param isStored   此监控事件是否已持久化
     */
    @WorkerThread
    void onHttpEvent(MonitorSubject target,int httpCode, String respCode, double elapseTime, int connect, int errorCode, boolean isStored);

    /**
     * 记录一个事件。
     *
     * @param eventId  事件标识符
     * @param params   事件参数
     * @param isStored 此监控事件是否已持久化
     */
    @WorkerThread
    void onEvent(MonitorSubject target,String eventId, Map<String, String> params, boolean isStored);
}
