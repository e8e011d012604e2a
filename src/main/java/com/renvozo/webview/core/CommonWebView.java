/*
 * Wraps the platform web view so that screens plug in through the app's own hook types. Every
 * constructor runs init, which installs the inner clients once. These forward page, progress,
 * title, full-screen and download events to whichever hooks are set at that moment, and each hook
 * is checked for null when it is used. The inner callbacks share the pageError flag: it is cleared
 * when a page starts, set by a main-frame error, and read when the page finishes to decide whether
 * success is reported and the stored extraData injected. extraData takes effect only through
 * request, which stores it before loading.
 */
package com.renvozo.webview.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.renvozo.webview.download.DownloadApkListener;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.MTCommandScriptExecutor;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's web view. Pages load through {@link #request}, which prefers a local H5 module copy;
 * command-script urls go to the {@link CommonWebViewListener} first and then to
 * {@link MTCommandScriptExecutor}; other unknown schemes go to the listener only.
 */
public class CommonWebView extends WebView {

    /**
     * Static, so the last setSoftId call applies to every instance.
     */
    private static int softId;

    private CommonWebViewListener commonWebViewListener;
    private MTCommandScriptListener mtCommandScriptListener;
    private DownloadApkListener downloadApkListener;
    private CommonWebViewClient webViewClient;
    private CommonWebChromeClient webChromeClient;
    /**
     * All three options start enabled. Of them, only isCanDownloadApk is checked in this class, by
     * the download listener.
     */
    private boolean isNeedShowErrorPage = true;
    private boolean isCanSaveImageOnLongPress = true;
    private boolean isCanDownloadApk = true;
    /**
     * True from a main-frame load error until the next page starts. While it is true,
     * onPageFinished reports no success and injects no data.
     */
    private boolean pageError;
    /** The data the page is handed once it has loaded (see request). */
    private String extraData;

    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Identifies the app to the pages it opens.
     */
    public static void setSoftId(int id) {
        softId = id;
    }

    private void init() {
        // JavaScript is needed for the MTJs calls this class sends, both the init data and
        // executeJavascript.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The super setters install the inner clients. This class's own setWebViewClient and
        // setWebChromeClient take the app's hook types and only store them, so they never replace
        // these clients.
        super.setWebViewClient(new InnerWebViewClient());
        super.setWebChromeClient(new InnerWebChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A listener that returns true claims the download, and nothing else happens.
                if (commonWebViewListener != null && commonWebViewListener.onInterruptDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)) {
                    return;
                }
                // When downloads are turned off or no APK listener is set, the download is dropped
                // without notice.
                if (isCanDownloadApk && downloadApkListener != null) {
                    downloadApkListener.onDownloadStart(url, userAgent);
                }
            }
        });
    }

    public void setCommonWebViewListener(CommonWebViewListener listener) {
        this.commonWebViewListener = listener;
    }

    public void setMTCommandScriptListener(MTCommandScriptListener listener) {
        this.mtCommandScriptListener = listener;
    }

    public void setDownloadApkListener(DownloadApkListener listener) {
        this.downloadApkListener = listener;
    }

    public void setIsNeedShowErrorPage(boolean isNeedShowErrorPage) {
        this.isNeedShowErrorPage = isNeedShowErrorPage;
    }

    public void setIsCanSaveImageOnLongPress(boolean isCanSaveImageOnLongPress) {
        this.isCanSaveImageOnLongPress = isCanSaveImageOnLongPress;
        // Turning this off also stops the view from receiving long clicks at all.
        setLongClickable(isCanSaveImageOnLongPress);
    }

    public void setIsCanDownloadApk(boolean isCanDownloadApk) {
        this.isCanDownloadApk = isCanDownloadApk;
    }

    /**
     * Lets https pages load http parts the way older web views did.
     */
    public void setUseCompatibleMode(boolean useCompatibleMode) {
        // Compatibility mode lets an https page load some http content; otherwise all mixed
        // content is blocked.
        getSettings().setMixedContentMode(useCompatibleMode ? WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void setWebViewClient(CommonWebViewClient client) {
        // Passing null removes the hook; the inner client keeps running and then skips the call.
        this.webViewClient = client;
    }

    public void setWebChromeClient(CommonWebChromeClient client) {
        this.webChromeClient = client;
    }

    public void request(String url, HashMap<String, String> headers) {
        // With no local module, nothing is unpacked. extraData becomes null, so data from an
        // earlier request is not injected into this page.
        request(url, null, null, null, headers);
    }

    public void request(String url, String localModular, String relativePath, String extraData) {
        // relativePath is passed on as the asset path of the module's zip.
        request(url, localModular, relativePath, extraData, null);
    }

    /**
     * Loads url. When url is a page of the local H5 module localModular that is not there yet, the
     * module is first unpacked from its zip in the assets (assetsZipPath) into its folder.
     * extraData is handed to the page once it has loaded.
     */
    public void request(String url, String localModular, String assetsZipPath, String extraData, HashMap<String, String> headers) {
        String target = url;
        // Stored before loading so that this load's onPageFinished finds it. It stays set and is
        // injected again after each later page that finishes without error, until the next
        // request.
        this.extraData = extraData;
        // Unpacking runs only when localModular, assetsZipPath and url are all non-empty, url has
        // the file scheme, and its path is not an existing file. Once the page exists, later calls
        // do not open the zip again.
        if (!TextUtils.isEmpty(localModular) && !TextUtils.isEmpty(assetsZipPath) && !TextUtils.isEmpty(url)
                && "file".equals(Uri.parse(url).getScheme()) && !new File(Uri.parse(url).getPath()).isFile()) {
            unpackModule(assetsZipPath, new File(MTCommandWebH5Utils.getH5ModularPath(localModular)));
        }
        // An empty url loads nothing, although extraData has already been replaced above.
        if (TextUtils.isEmpty(target)) {
            return;
        }
        // An empty header map is treated the same as null.
        if (headers != null && !headers.isEmpty()) {
            loadUrl(target, (Map<String, String>) headers);
        } else {
            loadUrl(target);
        }
    }

    /**
     * Copies every zip entry under dir and overwrites files that already exist. It creates
     * directories as they are named, and also creates missing parent folders for files listed
     * without their folder entry. An IOException stops the copy where it is and leaves the entries
     * written so far.
     */
    private void unpackModule(String assetsZipPath, File dir) {
        try (ZipInputStream in = new ZipInputStream(getContext().getAssets().open(assetsZipPath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of an entry, which ends the loop, since only
                    // positive counts are written.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // no such module in the assets: the page is loaded from url as it is
        }
    }

    /**
     * A null callback is allowed: the script still runs, and its result is dropped. The value
     * passed on is the string the web view's evaluateJavascript reports.
     */
    public void executeJavascript(String script, final JavascriptCallback callback) {
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    callback.onReceiveValue(value);
                }
            }
        });
    }

    /**
     * Results of pickers a page opened; the web view starts none, so nothing is pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private boolean handleUrl(String url) {
        // The screen's client is asked first for every url and may take over even http links.
        if (webViewClient != null && webViewClient.shouldOverrideUrlLoading(this, url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Web schemes and urls with no scheme return false, so the view loads them itself.
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")) {
            return false;
        }
        if (MTCommandScriptExecutor.isMTCommandScript(url)) {
            if (commonWebViewListener != null && commonWebViewListener.onInterruptExecuteScript(this, uri)) {
                return true;
            }
            // The activity is null here, so the executor falls back to this view's context. The
            // executor returns false when no script listener is set or for any command other than
            // openwebview; the url then goes on to the unknown-scheme hook below.
            if (MTCommandScriptExecutor.execute(null, this, uri, mtCommandScriptListener)) {
                return true;
            }
        }
        if (commonWebViewListener != null) {
            commonWebViewListener.onExecuteUnKnownScheme(this, uri);
        }
        // Any other scheme returns true whatever the listener did, so the view never tries to load
        // it. For example, a "tel:" link only reaches onExecuteUnKnownScheme.
        return true;
    }

    private class InnerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            // Reset for each page, so an error on an earlier page does not suppress this page's
            // success.
            pageError = false;
            if (commonWebViewListener != null) {
                commonWebViewListener.onPageStarted(CommonWebView.this, url, favicon);
            }
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            // For every finished page, the screen's hook runs first, then the success report, then
            // the init data.
            if (webViewClient != null) {
                webViewClient.onPageFinished(CommonWebView.this, url);
            }
            if (!pageError && commonWebViewListener != null) {
                commonWebViewListener.onPageSuccess(CommonWebView.this, url);
            }
            // the page's init script hands it its data, unless the listener does that itself
            if (!pageError && extraData != null && (commonWebViewListener == null
                    || !commonWebViewListener.onInterruptInitJavaScript(CommonWebView.this))) {
                // JSONObject.quote turns the data into one JS string literal. For example, {"a":1}
                // is sent as "{\"a\":1}".
                loadUrl("javascript:MTJs.dispatchEvent('_init_'," + JSONObject.quote(extraData) + ")");
            }
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors in images, scripts and other subresources are ignored and do not mark the
            // page as failed. A null request counts as the main frame.
            if (request != null && !request.isForMainFrame()) {
                return;
            }
            pageError = true;
            if (commonWebViewListener != null) {
                // With no error object, the listener gets code 0 and a null description.
                commonWebViewListener.onPageError(CommonWebView.this, error == null ? 0 : error.getErrorCode(),
                        error == null ? null : String.valueOf(error.getDescription()), request == null ? null : request.getUrl().toString());
            }
        }
    }

    private class InnerWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            if (webChromeClient != null) {
                webChromeClient.onProgressChanged(CommonWebView.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            if (webChromeClient != null) {
                webChromeClient.onReceivedTitle(CommonWebView.this, title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (webChromeClient != null) {
                webChromeClient.onWebViewRequestFullScreen(true);
            }
        }

        @Override
        public void onHideCustomView() {
            if (webChromeClient != null) {
                webChromeClient.onWebViewRequestFullScreen(false);
            }
        }
    }
}
