package com.renvozo.meitupic.framework.web.delegate;

import com.renvozo.webview.listener.MTCommandScriptListener;
import com.tencent.smtt.sdk.WebView;

/**
 * 扩展命令监听器
 */
public interface ExtendedCommandScriptListener extends MTCommandScriptListener {

    /**
     * 当页面加载结束
     */
    void onPageLoaded(WebView webView, String url);

    /**
     * 当前加载中的页面
     */
    void onLoadingUrl(String url);

}
