/*
 * Relays web command callbacks to a single replaceable delegate, so one object can be handed to
 * the web layer while the real handler is swapped later through the setter. Each overridden
 * callback checks the delegate first: with none set, void calls do nothing and value-returning
 * calls fall back to null or false. The two page callbacks reach the delegate only when it also
 * implements the extended interface.
 */
package com.renvozo.meitupic.framework.web.delegate;

import android.content.Context;

import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.listener.MTCommandScriptListener.DownloadCallback;
import com.renvozo.webview.listener.MTCommandScriptListener.ShareCallback;
import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * 转发接口到真正的实现类
 */
public class ForwardingCommandScriptListener implements ExtendedCommandScriptListener {

    /**
     * Delegate that receives every forwarded call; null means no handler, and subclasses can read
     * or replace it directly.
     */
    protected MTCommandScriptListener commandListener;

    /**
     * Passing this object itself is ignored, since forwarding to itself would make every callback
     * call itself again until the stack overflows; passing null clears the delegate.
     */
    public void setCommandListener(MTCommandScriptListener commandListener) {
        if (commandListener == this) {
            return;
        }

        this.commandListener = commandListener;
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
        // A plain command listener lacks the page callbacks, so the event is dropped unless the
        // delegate also implements the extended interface.
        if (commandListener != null && commandListener instanceof ExtendedCommandScriptListener) {
            ((ExtendedCommandScriptListener) commandListener).onPageLoaded(webView, url);
        }
    }

    @Override
    public void onLoadingUrl(String url) {
        if (commandListener != null && commandListener instanceof ExtendedCommandScriptListener) {
            ((ExtendedCommandScriptListener) commandListener).onLoadingUrl(url);
        }
    }

    @Override
    public String onDoHttpGetSyncRequest(Context context, String url, HashMap<String, String> header, NetworkConfig networkConfig) {
        if (commandListener != null) {
            // Returns whatever the delegate produces; without a delegate no request is made and
            // null is returned.
            return commandListener.onDoHttpGetSyncRequest(context, url, header, networkConfig);
        }
        return null;
    }

    @Override
    public String onDoHttpPostSyncRequest(Context context, String url, HashMap<String, String> header,
                                          HashMap<String, String> postData, NetworkConfig networkConfig) {
        if (commandListener != null) {
            return commandListener.onDoHttpPostSyncRequest(context, url, header, postData, networkConfig);
        }
        return null;
    }

    @Override
    public void onDownloadFile(Context context, String url, String fileType, DownloadCallback callback) {
        if (commandListener != null) {
            // With no delegate the callback is handed to nobody and this class never invokes it.
            commandListener.onDownloadFile(context, url, fileType, callback);
        }
    }

    public boolean onOpenAlbum(Context context, String maxCount) {
        return false;
    }

    @Override
    public boolean onOpenCamera(Context context, String maxCount) {
        if (commandListener != null) {
            // False tells the caller the camera request was not handled, which is also the answer
            // when no delegate is set.
            return commandListener.onOpenCamera(context, maxCount);
        }
        return false;
    }

    @Override
    public void onOpenWebViewActivity(Context context, boolean needFullCustom, String url, String bottomUrl, OpenWebViewConfig openWebViewConfig) {
        if (commandListener != null) {
            commandListener.onOpenWebViewActivity(context, needFullCustom, url, bottomUrl, openWebViewConfig);
        }
    }

    @Override
    public void onRequestProxyShowError(Context context, WebView webView, String errorJson) {
        if (commandListener != null) {
            commandListener.onRequestProxyShowError(context, webView, errorJson);
        }
    }

    @Override
    public void onWebViewBouncesEnableChanged(Context context, boolean canBounces) {
        if (commandListener != null) {
            commandListener.onWebViewBouncesEnableChanged(context, canBounces);
        }
    }

    @Override
    public void onWebViewLoadingStateChanged(Context context, boolean isLoading) {
        if (commandListener != null) {
            commandListener.onWebViewLoadingStateChanged(context, isLoading);
        }
    }

    @Override
    public void onWebViewLogEvent(Context context, String eventId, HashMap<String, String> header) {
        if (commandListener != null) {
            commandListener.onWebViewLogEvent(context, eventId, header);
        }
    }

    @Override
    public void onWebViewShare(Context context, String title, String text, String imageUrl, String shareUrl, ShareCallback callback) {
        if (commandListener != null) {
            // The share outcome reaches the caller only through the callback, which stays
            // uninvoked here when no delegate is set.
            commandListener.onWebViewShare(context, title, text, imageUrl, shareUrl, callback);
        }
    }

    @Override
    public void onWebViewSharePhoto(Context context, String url, String imageLocalFileName, int fullScreen, ShareCallback callback) {
        if (commandListener != null) {
            commandListener.onWebViewSharePhoto(context, url, imageLocalFileName, fullScreen, callback);
        }
    }
}
