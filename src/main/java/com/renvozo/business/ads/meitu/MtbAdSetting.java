/*
 * One shared settings object, reached through getInstance, holds the app-supplied hooks for ad
 * landing pages and the title bar's look. Those hooks cover sharing, album and camera, HTTP GET
 * and POST, headers, downloads, schemes, web view launching and logging. It also holds the native
 * download page address. Every getter returns the stored field as it is, with no defaulting or
 * copying, so callers handle null and zero themselves.
 */
package com.renvozo.business.ads.meitu;

import com.renvozo.business.ads.core.callback.ShareCallbackHandler;
import com.renvozo.business.ads.meitu.callback.DownloadInterceptor;
import com.renvozo.business.ads.meitu.callback.SchemeCallback;
import com.renvozo.business.ads.meitu.callback.SchemeInterceptor;
import com.renvozo.business.ads.meitu.callback.WebViewActivityCallback;
import com.renvozo.business.ads.meitu.callback.WebViewLauncher;
import com.renvozo.business.ads.meitu.callback.listener.DownloadListener;
import com.renvozo.business.ads.meitu.callback.listener.HeaderProvider;
import com.renvozo.business.ads.meitu.callback.listener.LoadListener;
import com.renvozo.business.ads.meitu.callback.listener.LogListener;
import com.renvozo.business.ads.meitu.callback.listener.PostListener;
import com.renvozo.business.ads.meitu.callback.listener.PreloadListener;
import com.renvozo.business.ads.meitu.callback.listener.SchemeListener;
import com.renvozo.business.ads.meitu.callback.listener.ShareImageListener;
import com.renvozo.business.ads.meitu.callback.listener.SharePhotoListener;
import com.renvozo.business.ads.meitu.callback.listener.StatusListener;
import com.renvozo.business.ads.meitu.callback.listener.SyncGetListener;

/**
 * Settings of the meitu ad renderers: the app's listeners for the landing pages and the title
 * bar look. Nothing is registered by default, so every listener is null and the renderers use
 * their own behaviour; zero colours and icons mean "not set".
 */
public class MtbAdSetting {
    private ShareImageListener shareImageListener;
    private ShareCallbackHandler shareCallbackHandler;
    private WebViewActivityCallback webViewActivityCallback;
    /**
     * Album hook, typed as LoadListener.
     */
    private LoadListener albumListener;
    /**
     * Camera hook, typed as PreloadListener.
     */
    private PreloadListener cameraListener;
    private HeaderProvider headerProvider;
    /**
     * Blocking GET hook; the caller receives the response body as a String.
     */
    private SyncGetListener httpGetListener;
    /**
     * Blocking POST hook; the caller receives the response body as a String.
     */
    private PostListener httpPostListener;
    private DownloadListener downloadListener;
    private SchemeListener schemeListener;
    private DownloadInterceptor downloadInterceptor;
    /**
     * Hook for opening a web view, typed as StatusListener.
     */
    private StatusListener openWebViewListener;
    private LogListener logListener;
    /**
     * Kept by reference, so the array handed out is the one stored here.
     */
    private String[] shareItemTypes;
    private SharePhotoListener sharePhotoListener;
    private WebViewLauncher webViewLauncher;
    private SchemeInterceptor schemeInterceptor;
    private SchemeCallback schemeCallback;
    /**
     * The four title bar ints are returned unchanged; 0 means not set.
     */
    private int titleBarBackgroundColor;
    private int titleBarTitleColor;
    private int titleBarBackIcon;
    private int titleBarCloseIcon;
    private boolean titleBarMaterialStyle;
    private String nativeDownloadAdUrl;

    /**
     * Always returns AdSettingHolder.instance, so every caller shares the same settings and sees
     * each other's changes.
     */
    public static MtbAdSetting getInstance() {
        return AdSettingHolder.instance;
    }

    public ShareImageListener getShareImageListener() {
        return shareImageListener;
    }

    public ShareCallbackHandler getShareCallbackHandler() {
        return shareCallbackHandler;
    }

    public WebViewActivityCallback getWebViewActivityCallback() {
        return webViewActivityCallback;
    }

    public LoadListener getAlbumListener() {
        return albumListener;
    }

    public PreloadListener getCameraListener() {
        return cameraListener;
    }

    public HeaderProvider getHeaderProvider() {
        return headerProvider;
    }

    public SyncGetListener getHttpGetListener() {
        return httpGetListener;
    }

    public PostListener getHttpPostListener() {
        return httpPostListener;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public SchemeListener getSchemeListener() {
        return schemeListener;
    }

    public DownloadInterceptor getDownloadInterceptor() {
        return downloadInterceptor;
    }

    public StatusListener getOpenWebViewListener() {
        return openWebViewListener;
    }

    public LogListener getLogListener() {
        return logListener;
    }

    /**
     * The internal array itself; writing into it changes the settings for every reader.
     */
    public String[] getShareItemTypes() {
        return shareItemTypes;
    }

    public SharePhotoListener getSharePhotoListener() {
        return sharePhotoListener;
    }

    public WebViewLauncher getWebViewLauncher() {
        return webViewLauncher;
    }

    public SchemeInterceptor getSchemeInterceptor() {
        return schemeInterceptor;
    }

    public SchemeCallback getSchemeCallback() {
        return schemeCallback;
    }

    public int getTitleBarBackgroundColor() {
        return titleBarBackgroundColor;
    }

    public int getTitleBarTitleColor() {
        return titleBarTitleColor;
    }

    public int getTitleBarBackIcon() {
        return titleBarBackIcon;
    }

    public int getTitleBarCloseIcon() {
        return titleBarCloseIcon;
    }

    public boolean isTitleBarMaterialStyle() {
        return titleBarMaterialStyle;
    }

    /** The native page address, read by the native page load. */
    public void setNativeDownloadAdUrl(String nativeDownloadAdUrl) {
        // Stored without checks; passing null clears it.
        this.nativeDownloadAdUrl = nativeDownloadAdUrl;
    }

    /**
     * Null until setNativeDownloadAdUrl is called.
     */
    public String getNativeDownloadAdUrl() {
        return nativeDownloadAdUrl;
    }
}
