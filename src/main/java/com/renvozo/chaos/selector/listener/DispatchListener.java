/*
 * Events from a dispatch. The shown Dispatcher calls onStage, onResult, onUrlChanged and
 * onForbidden synchronously while holding its own lock, and only after checking that the listener
 * is not null.
 */
package com.renvozo.chaos.selector.listener;

import java.net.InetAddress;
import java.util.List;

/**
 * Chaos分发相关事件监听
 * */
public interface DispatchListener {

    void onStart();

    /**Codec和码率发生的修改时回调*/
    void onUrlChanged(String newUrl);

    void onDispatched(String url, List<InetAddress> list, int lookupMs, String ip, int port, long curTimeMs);

    /**分发最终选择的URL*/
    void onResult(String codec, String bitrate);

    void onError(int errorType, String url);

    /**Chaos内部请求流程，从主服务查询或缓存中返回URL的阶段*/
    void onStage(int stage, int size);

    void onSpeed(int speed, long time);

    /**Chaos请求URL返回403时回调*/
    void onForbidden();

    void onProgress(int code, int speed);
}
