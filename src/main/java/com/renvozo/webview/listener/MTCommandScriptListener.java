/*
 * The app-side services behind command scripts. CommonWebView passes this listener to
 * MTCommandScriptExecutor. In the code here, the executor calls only onOpenWebViewActivity, with
 * the activity or the web view's context and a new OpenWebViewConfig.
 */
package com.renvozo.webview.listener;

import android.content.Context;

import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * What a web page may ask the app to do through its command scripts.
 */
public interface MTCommandScriptListener {

    /**
     * The result of onDownloadFile, reported through onSuccess or onError.
     */
    interface DownloadCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Receives the channel a share went to when the share succeeds; there is no call for failure.
     */
    interface ShareCallback {
        void onShareSuccess(String channel);
    }

    String onDoHttpGetSyncRequest(Context context, String url, HashMap<String, String> headers, NetworkConfig networkConfig);

    String onDoHttpPostSyncRequest(Context context, String url, HashMap<String, String> formParams, HashMap<String, String> headers, NetworkConfig networkConfig);

    void onDownloadFile(Context context, String url, String toPath, DownloadCallback callback);

    boolean onOpenCamera(Context context, String callback);

    /**
     * isHideNavigationBar is true only when the command's hideNavigation parameter is exactly "1";
     * title may be null.
     */
    void onOpenWebViewActivity(Context context, boolean isHideNavigationBar, String url, String title, OpenWebViewConfig openWebViewConfig);

    void onRequestProxyShowError(Context context, WebView webView, String errorMsg);

    void onWebViewBouncesEnableChanged(Context context, boolean isBounces);

    void onWebViewLoadingStateChanged(Context context, boolean isLoading);

    void onWebViewLogEvent(Context context, String eventId, HashMap<String, String> params);

    void onWebViewShare(Context context, String title, String content, String imageUrl, String url, ShareCallback callback);

    void onWebViewSharePhoto(Context context, String title, String imagePath, int type, ShareCallback callback);
}
