/*
 * Wraps the base web view's two listener slots in forwarding listeners that are installed once and
 * never replaced; the public setters only change what those wrappers forward to. Unknown-scheme
 * links go first to CommandDispatcher with the host activity and the auto-close flag. Page starts
 * record the current address and tell the command listener, and page loads tell the command
 * listener before the wrapped listener.
 */
package com.renvozo.meitupic.framework.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.renvozo.meitupic.framework.web.delegate.ExtendedCommandScriptListener;
import com.renvozo.meitupic.framework.web.delegate.ForwardingCommandScriptListener;
import com.renvozo.meitupic.framework.web.delegate.ForwardingWebViewListener;
import com.renvozo.meitupic.framework.web.router.CommandDispatcher;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view: links of the app's own schemes run through CommandDispatcher, and the
 * host's command listener also hears which page loads and when it has loaded.
 */
public class MTCommonWebView extends CommonWebView {
    private final ForwardingCommandScriptListener commandListener = new ForwardingCommandScriptListener();
    private final ForwardingWebViewListener webViewListener = new ForwardingWebViewListener() {
        @Override
        public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri url) {
            // Falls back to null when the context is not an Activity, such as a wrapped context.
            Context context = getContext();
            if (CommandDispatcher.dispatch(context instanceof Activity ? (Activity) context : null,
                    MTCommonWebView.this, url, needCheckAutoClose)) {
                return true;
            }
            // Links the dispatcher does not handle go to the wrapped listener's normal handling.
            return super.onExecuteUnKnownScheme(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Set on every start, redirects included, before any listener hears of it.
            redirectUrl = url;
            commandListener.onLoadingUrl(url);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageSuccess(WebView webView, String url) {
            // The command listener hears of the load before the wrapped listener does.
            commandListener.onPageLoaded(webView, url);
            super.onPageSuccess(webView, url);
        }
    };
    /**
     * Read at each app-scheme link, so a change applies from the next link on.
     */
    private boolean needCheckAutoClose;
    private boolean isUpdate;
    private String downloadPackageName;
    private String redirectUrl;

    public MTCommonWebView(Context context) {
        super(context);
        init();
    }

    public MTCommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The super setters are required here, because this class's overrides would hand each
        // wrapper to itself as its own target.
        super.setMTCommandScriptListener(commandListener);
        super.setCommonWebViewListener(webViewListener);
    }

    @Override
    public void setCommonWebViewListener(CommonWebViewListener listener) {
        // The listener sits behind the wrapper, so the dispatcher still sees app-scheme links
        // first.
        webViewListener.setListener(listener);
    }

    @Override
    public void setMTCommandScriptListener(MTCommandScriptListener listener) {
        commandListener.setCommandListener(listener);
    }

    /**
     * Feeds the same wrapper as setMTCommandScriptListener.
     */
    public void setMTCommonCommandScriptListener(ExtendedCommandScriptListener listener) {
        commandListener.setCommandListener(listener);
    }

    /**
     * Whether the screen closes after a link of the app's own schemes ran (see WebActionRouter).
     */
    public void setIsNeedCheckAutoClose(boolean needCheckAutoClose) {
        this.needCheckAutoClose = needCheckAutoClose;
    }

    /**
     * Marks the apk this page offers as the app's own update.
     */
    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * The package the apk offered by this page installs.
     */
    public void setDownloadPackageName(String downloadPackageName) {
        this.downloadPackageName = downloadPackageName;
    }

    /**
     * The address of the page now loading or loaded, after redirects.
     */
    public String getRedirectUrl() {
        // Null until the first page starts loading.
        return redirectUrl;
    }

    public String getWebCoreDes() {
        return "system WebView";
    }
}
