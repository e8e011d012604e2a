/*
 * Shows an ad landing page in a web view inside an Android fragment. onCreateView inflates the
 * layout, sets up the title bar, progress bar and web view, and reads the page and ad identifiers
 * from the arguments. It then loads the URL and installs a back-press callback on the host
 * activity, which must implement BackPressDelegate because it is cast to it. As the web view's
 * page and command-script listener, the fragment routes downloads, sharing, HTTP calls, album,
 * camera and external schemes to listeners registered on the MtbAdSetting singleton, and falls
 * back to built-in handling where one is absent. A handler hides the progress bar after a delay,
 * and onDestroy calls release, which tears down the web view, the cached callbacks and pending
 * messages.
 */
package com.renvozo.business.ads.meitu.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.LaunchUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.view.ShareDialog2;
import com.renvozo.business.ads.meitu.MtbAdSetting;
import com.renvozo.business.ads.meitu.R;
import com.renvozo.business.ads.meitu.callback.DownloadInterceptor;
import com.renvozo.business.ads.meitu.callback.FinishCallback;
import com.renvozo.business.ads.meitu.callback.listener.DownloadListener;
import com.renvozo.business.ads.meitu.callback.listener.HeaderProvider;
import com.renvozo.business.ads.meitu.callback.listener.LoadListener;
import com.renvozo.business.ads.meitu.callback.listener.LoadParamsHolder;
import com.renvozo.business.ads.meitu.callback.listener.LogListener;
import com.renvozo.business.ads.meitu.callback.listener.PostListener;
import com.renvozo.business.ads.meitu.callback.listener.PreloadListener;
import com.renvozo.business.ads.meitu.callback.listener.SchemeEventHolder;
import com.renvozo.business.ads.meitu.callback.listener.SchemeListener;
import com.renvozo.business.ads.meitu.callback.listener.ShareImageListener;
import com.renvozo.business.ads.meitu.callback.listener.StatusListener;
import com.renvozo.business.ads.meitu.callback.listener.SyncGetListener;
import com.renvozo.business.ads.meitu.report.MeituAdsLogger;
import com.renvozo.business.ads.meitu.nativepage.AdDownloadHelper;
import com.renvozo.business.ads.meitu.ui.activity.BackPressDelegate;
import com.renvozo.business.ads.meitu.ui.widget.titlebar.TitleBarFactory;
import com.renvozo.business.ads.meitu.ui.widget.titlebar.TitleBarStyle;
import com.renvozo.business.ads.meitu.widget.H5ClickParser;
import com.renvozo.business.ads.meitu.widget.SoftInputAdjuster;
import com.renvozo.business.ads.meitu.widget.WebViewDialog;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.CommonWebViewClient;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.listener.MTCommandScriptListener.DownloadCallback;
import com.renvozo.webview.listener.MTCommandScriptListener.ShareCallback;
import com.renvozo.webview.mtscript.MTJavaScriptFactory;
import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 广告内置浏览页面
 */
public final class WebViewFragment extends Fragment implements CommonWebViewListener, MTCommandScriptListener {

    private static final boolean DEBUG = LogUtils.isEnabled;

    private static final String TAG = "MtbWebViewFragment";

    /**
     * Message code that hideProgressDelayed posts and release removes.
     */
    private static final int MSG_HIDE_PROGRESS = 1;

    /**
     * Created with the fragment. It reaches the fragment only through a WeakReference, so a
     * pending hide message does not keep the fragment reachable.
     */
    private final WebViewHandler handler = new WebViewHandler(this);

    /**
     * The last confirm dialog shown for an external app jump, kept so the next jump can dismiss it
     * first.
     */
    private Dialog jumpExternalAppDialog;

    private View rootView;

    private Activity activity;

    private TitleBarStyle titleBar;

    /**
     * Set in initView and set to null in release. Callbacks that check it for null do nothing
     * after release.
     */
    private CommonWebView webView;

    /**
     * Body of the latest synchronous GET or POST. Each GET first resets it to null.
     */
    private String response;

    /**
     * Passed to H5ClickParser for click URIs. When empty, onCreateView loads the default page
     * instead of the argument URL.
     */
    private String pageId;

    private String adPositionId;

    private String ideaId;

    private String eventId;

    private String adId;

    private ShareDialog2 shareDialog;

    /**
     * Created the first time an album request is made, reused for later ones, and set to null in
     * release.
     */
    @Nullable
    private LoadParamsHolder albumCallback;

    @Nullable
    private LoadParamsHolder cameraCallback;

    private ProgressBar progressBar;

    // 广告位的jsp请求是否已被没有上报
    private boolean pendingStatsReport = true;

    /**
     * Returns without doing anything when there is no PackageManager or the URI is null. Any
     * exception from startActivity, such as no app handling the URI, is logged and not rethrown.
     * It reads the web view's context, so it must run while webView is still set.
     */
    private void openUriExternally(final Uri uri) {
        if (webView.getContext().getPackageManager() == null || uri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            if (DEBUG) {
                LogUtils.i(TAG, "onExecuteUnKnownScheme 尝试打开scheme");
            }
            webView.getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    @Override
    public void onWebViewBouncesEnableChanged(Context context, boolean isBounces) {

    }

    /**
     * If the fragment has no activity yet, the method returns early and rootView, titleBar,
     * progressBar and webView all stay null.
     */
    private void initView(@Nullable final ViewGroup container) {
        activity = getActivity();

        if (activity == null) {
            if (DEBUG) {
                LogUtils.d(TAG, "webview fragment没有获取activity， 关闭");
            }
            return;
        }

        rootView = LayoutInflater.from(activity).inflate(R.layout.mtb_kit_fragment_webview, container, false);
        CommonWebView.setSoftId(42);
        initTitleBar(rootView);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        // The bar starts visible. onPageSuccess hides it 800 ms after the page loads.
        progressBar.setVisibility(View.VISIBLE);

        // onPageError does not hide the bar, so when there is no network the delayed hide is
        // scheduled right away.
        if (!NetUtils.isNetworkAvailable()) {
            hideProgressDelayed();
        }

        webView = (CommonWebView) rootView.findViewById(R.id.common_webview);
        configureWebView();
    }

    /**
     * titleBar初始化
     */
    private void initTitleBar(final View view) {
        titleBar = TitleBarFactory.createFromView(view, R.id.title_bar);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Steps back through the page history first. Once a step leaves no history, the
                // close button is hidden again. With no history at all, the press goes to the
                // activity.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    if (!webView.canGoBack()) {
                        titleBar.getCloseButton().setVisibility(View.GONE);
                    }
                } else {
                    WebViewFragment.this.activity.onBackPressed();
                }
            }
        });
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                close();
            }
        });

        // 需要返回键时才出现
        titleBar.getCloseButton().setVisibility(View.GONE);
    }

    /**
     * Invoked on URI scheme
     *
     * @return true ，如果拦截处理此事件。
     */
    private boolean handleUnknownScheme(@Nullable CommonWebView view, @NonNull Uri uri, @NonNull SchemeListener callback) {

        // Uri.getQueryParameter throws on opaque URIs such as "sms:123", so these are reported as
        // not handled and never reach the listener.
        if (uri.isOpaque()) {
            return false;
        }

        String handler = uri.getQueryParameter("handler");
        return callback.handleScheme(view, uri, new SchemeEventHolder() {
        });
    }

    /**
     * Returns true only when an album listener is registered. The raw URI string is passed through
     * unchanged with the shared holder.
     */
    private boolean openAlbum(String uriString) {
        LoadListener albumListener = MtbAdSetting.getInstance().getAlbumListener();
        if (albumListener != null) {
            if (albumCallback == null) {
                albumCallback = new LoadParamsHolder() {
                };
            }
            albumListener.loadAd(getActivity(), uriString, albumCallback);
            return true;
        }
        return false;
    }

    /**
     * Same pattern as openAlbum, but uses the camera listener's preloadAd and its own lazily
     * created holder.
     */
    private boolean openCamera(String uriString) {
        PreloadListener cameraListener = MtbAdSetting.getInstance().getCameraListener();
        if (cameraListener != null) {
            if (cameraCallback == null) {
                cameraCallback = new LoadParamsHolder() {
                };
            }
            cameraListener.preloadAd(getActivity(), uriString, cameraCallback);
            return true;
        }
        return false;
    }

    /***
     * close
     */
    private void close() {
        if (DEBUG) {
            LogUtils.d(TAG, "webView setMtbOnBackPressedCallBack close()");
        }
        // Does nothing when the activity is missing or already finishing, so a second call has no
        // effect.
        if (activity != null && !activity.isFinishing()) {
            if (DEBUG) {
                LogUtils.d(TAG, "webView setMtbOnBackPressedCallBack close(), !mActivity.isFinishing()，关闭mActivity.");
            }
            activity.finish();
        }
    }

    private boolean copyContent(String content) {
        ShareImageListener shareImageListener = MtbAdSetting.getInstance().getShareImageListener();
        if (DEBUG) LogUtils.d(TAG, "loadShare " + shareImageListener);
        // Without a share listener it returns false, and the copy script is left unhandled here.
        if (shareImageListener != null) {
            String ownerId = "1";
            final String data = "{type:'copy'}";
            // Sends a copy-type message to the page through loadUrl before the content is passed
            // to the share listener.
            String invokeMethod = MTJavaScriptFactory.createJsPostString(ownerId, data);

            if (webView != null) {
                webView.loadUrl(invokeMethod);
            }

            shareImageListener.shareImage(webView.getContext(), null, null, content, null, null);
            return true;
        }
        return false;
    }

    private void hideProgressDelayed() {
        // Schedules a hide only while the bar is visible. Several calls in that time can queue
        // several messages, and each one only sets the bar to GONE.
        if (progressBar.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 800);
        }
    }

    private void release() {
        if (DEBUG) {
            LogUtils.d(TAG, "WebViewFragment release()");
        }
        if (webView != null) {
            if (DEBUG) {
                LogUtils.d(TAG, "WebViewFragment release() mWebView != null");
            }
            ViewParent parent = webView.getParent();

            // Detaching the web view from its parent before destroy keeps the layout from holding
            // it. removeAllViews also removes any siblings in that parent.
            if (parent != null) {
                ((ViewGroup) parent).removeAllViews();
            }

            webView.removeAllViews();
            // Clearing the listener stops the destroyed web view from calling back into this
            // fragment.
            webView.setCommonWebViewListener(null);
            webView.destroy();
            webView = null;
        }
        albumCallback = null;
        cameraCallback = null;

        // Drops a pending hide so the handler does not touch the progress bar after teardown.
        handler.removeMessages(MSG_HIDE_PROGRESS);
    }

    /**
     * Needs webView to be set, so it only runs from initView once the view has been found. APK
     * downloads stay allowed unless the global config disables them.
     */
    public void configureWebView() {
        webView.setIsCanDownloadApk(!AdsGlobalConfig.isDownloadApkDisabled());
        webView.setIsCanSaveImageOnLongPress(true);
        webView.setMTCommandScriptListener(this);
        webView.setCommonWebViewListener(this);
        webView.setWebChromeClient(new CommonWebChromeClient() {
            @Override
            public void onProgressChanged(final WebView webView, final int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(final WebView webView, final String title) {
                super.onReceivedTitle(webView, title);
                // Empty titles are ignored, so the last non-empty title stays shown.
                if (!TextUtils.isEmpty(title)) {
                    titleBar.setTitleText(title);
                }
            }

            @Override
            protected void onWebViewRequestFullScreen(final boolean isFullScreen) {
                super.onWebViewRequestFullScreen(isFullScreen);
                // Entering full screen hides the toolbar and leaving it shows the toolbar again.
                if (isFullScreen) {
                    titleBar.setToolbarVisibility(View.GONE);
                } else {
                    titleBar.setToolbarVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebViewClient(new CommonWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only shows the close button. Hiding it again is left to the back handlers once
                // the history is used up.
                if (view.canGoBack()) {
                    titleBar.getCloseButton().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (!TextUtils.isEmpty(url)) {
                    // tel: links open the dialer with ACTION_DIAL, which does not place a call.
                    // The method returns true even when no dialer exists, so the web view never
                    // tries to load the tel: URL itself.
                    if (url.startsWith("tel:")) {
                        Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(tel);
                        } catch (ActivityNotFoundException e) {
                            LogUtils.printExceptionStackTrace(e);
                        }
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SoftInputAdjuster.attach(getActivity());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            try {
                // An IllegalStateException raised by the web view's own result handling is logged
                // and swallowed so the fragment keeps running.
                webView.onActivityResult(requestCode, resultCode, data);
            } catch (IllegalStateException e) {
                LogUtils.printExceptionStackTrace(e);
                if (DEBUG) LogUtils.d(TAG, "onActivityResult IllegalStateException e" + e.toString());
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (DEBUG) {
            LogUtils.i(TAG, "is orientation portrait = [" + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) + "]");
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        initView(container);

        // Expects arguments to be set. It reads the keys page_id, ad_position_id, idea_id,
        // event_id, ad_id and open_url.
        Bundle args = getArguments();
        pageId = args.getString("page_id");
        adPositionId = args.getString("ad_position_id");
        ideaId = args.getString("idea_id");
        eventId = args.getString("event_id");
        adId = args.getString("ad_id");

        String url = args.getString("open_url");

        // A missing URL or page id loads the fixed default page. Otherwise the URL is requested
        // with headers from the registered provider, or with none if no provider is set.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageId)) {
            webView.loadUrl("http://www.homepage.example/");
        } else {
            HeaderProvider headerProvider = MtbAdSetting.getInstance().getHeaderProvider();
            webView.request(url, headerProvider == null ? null : headerProvider.getHeaders(url));
            if (DEBUG) {
                LogUtils.i(TAG, "fragment url : " + url);
            }
        }

        ((BackPressDelegate) activity).setBackPressCallback(new FinishCallback() {

            @Override
            public void onFinish() {
                // Order on back press: step back in the page history; otherwise, if the activity
                // is alive, run its default back press; if that throws IllegalStateException, or
                // the activity is not alive, finish it through close.
                if (webView != null && webView.canGoBack()) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "mWebView != null && mWebView.canGoBack()");
                    }
                    webView.goBack();
                    if (!webView.canGoBack()) {
                        if (DEBUG) {
                            LogUtils.d(TAG, "!mWebView.canGoBack()");
                        }
                        titleBar.getCloseButton().setVisibility(View.GONE);
                    }
                } else if (ScreenUtils.isActivityAlive(activity)) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "UIUtils.isSecureContextForUI(mActivity)");
                    }

                    try {
                        if (DEBUG) {
                            LogUtils.d(TAG, "UIUtils.isSecureContextForUI(mActivity)");
                        }
                        ((BackPressDelegate) activity).callSuperOnBackPressed();
                    } catch (IllegalStateException e) {
                        LogUtils.printExceptionStackTrace(e);
                        if (DEBUG) {
                            LogUtils.d(TAG, "setMtbOnBackPressedCallBack may be Can not perform this action after onSaveInstanceState e" + e.toString());
                        }
                        close();
                    }
                } else {
                    if (DEBUG) {
                        LogUtils.d(TAG, "webView setMtbOnBackPressedCallBack doBack()");
                    }
                    close();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public String onDoHttpGetSyncRequest(final Context context, final String url, final HashMap<String, String> headers, final NetworkConfig networkConfig) {
        // Reset first, so a failed built-in GET returns null rather than an earlier body.
        response = null;

        SyncGetListener syncGetListener = MtbAdSetting.getInstance().getHttpGetListener();
        if (syncGetListener != null) {
            response = syncGetListener.doHttpGet(context, url, headers, networkConfig);
        } else {
            NetUtils.reportTime(networkConfig.timeout);
            HttpRequest request = new HttpRequest("GET", url);
            try {
                // This local variable shadows the field, which is why the body is stored through
                // this.response.
                HttpResponse response = HttpManager.getInstance().execute(request);

                if (DEBUG) {
                    LogUtils.d(TAG, "responseCode = " + response.getStatusCode());
                }

                if (DEBUG) {
                    LogUtils.d(TAG, "response = " + response.getBodyString());
                }

                this.response = response.getBodyString();

            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
        // Returns the listener's result or the body of the built-in request.
        return response;
    }

    @Nullable
    @Override
    public String onDoHttpPostSyncRequest(final Context context, final String url, final HashMap<String, String> params, final HashMap<String, String> headers, final NetworkConfig networkConfig) {

        PostListener postListener = MtbAdSetting.getInstance().getHttpPostListener();
        if (postListener != null) {
            // The listener takes headers before params, the reverse of this method's parameter
            // order.
            return postListener.doHttpPost(context, url, headers, params, networkConfig);
        } else {
            NetUtils.reportTime(networkConfig.timeout);

            // This path sends a POST with the headers and form params and returns the body, or null
            // when the request fails.
            HttpRequest request = new HttpRequest("POST", url, headers, params);
            try {
                // As in the GET path, the local HttpResponse shadows the field.
                HttpResponse response = HttpManager.getInstance().execute(request);

                if (DEBUG) {
                    LogUtils.d(TAG, "responseCode = " + response.getStatusCode());
                }

                if (DEBUG) {
                    LogUtils.d(TAG, "response = " + response.getBodyString());
                }

                this.response = response.getBodyString();
                return this.response;
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            return null;
        }
    }

    @Override
    public void onDownloadFile(final Context context, final String url, final String mimeType, final DownloadCallback callback) {
        DownloadListener downloadListener = MtbAdSetting.getInstance().getDownloadListener();
        // A registered listener takes over the download and is handed the callback. Otherwise
        // AdDownloadHelper's boolean result decides whether onSuccess or onError is called, both
        // before this method returns.
        if (downloadListener != null) {
            downloadListener.startDownload(context, url, mimeType, callback);
        } else {

            if (AdDownloadHelper.downloadFile(url, mimeType)) {
                callback.onSuccess();
                if (DEBUG) {
                    LogUtils.d(TAG, "on download file : success");
                }
            } else {
                callback.onError();
                if (DEBUG) {
                    LogUtils.d(TAG, "on download file : error");
                }
            }
        }
    }

    @Override
    public boolean onExecuteUnKnownScheme(@Nullable CommonWebView view, @NonNull Uri uri) {
        if (DEBUG) {
            LogUtils.i(TAG, "onExecuteUnKnownScheme uri = [" + uri + "]");
        }
        // Order: the registered scheme listener first; then a confirm dialog if an installed app
        // can open the URI; otherwise false, leaving the URI to the web view.
        SchemeListener schemeListener = MtbAdSetting.getInstance().getSchemeListener();
        //如果自己处理了拦截，返回true;
        boolean handle = false;
        if (schemeListener != null) {
            if (handleUnknownScheme(view, uri, schemeListener)) {
                handle = true;
            }
        }

        if (handle) {
            return true;
        }
        boolean canJump = LaunchUtils.isEnableJumpByUri(view.getContext(), uri);
        if (DEBUG) {
            LogUtils.i(TAG, "is install jump app = [" + canJump + "]");
        }
        if (canJump) {
            String appName = LaunchUtils.getJumpAppNameByUri(view.getContext(), uri);
            // Falls back to the default title string when no app name is found for the URI.
            String dialogTitle = !TextUtils.isEmpty(appName) ? appName : view.getContext().getString(R.string.mtb_webview_dialog_title_default);

            if (DEBUG) {
                LogUtils.i(TAG, "mJumpExternalAppDialog = [" + jumpExternalAppDialog + "]");
            }

            // Any earlier dialog is dismissed and a new one is shown with the title and URI of
            // the current jump.
            if (jumpExternalAppDialog != null) {
                jumpExternalAppDialog.dismiss();
            }
            jumpExternalAppDialog = WebViewDialog.show(view.getContext(), dialogTitle, new WebViewDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    openUriExternally(uri);
                }
            });
            // Returns true as soon as the dialog is shown. The URI is opened only if the user
            // confirms.
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterruptDownloadStart(final String url, final String contentDisposition, final String mimeType, final String contentDescription, final long contentLength) {
        DownloadInterceptor interruptListener = MtbAdSetting.getInstance().getDownloadInterceptor();
        // With an interceptor set, only the URL is passed on and the download is reported as
        // intercepted. Otherwise the web view's own download handling goes ahead.
        if (interruptListener != null) {
            interruptListener.interceptDownload(webView.getContext(), url);
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterruptExecuteScript(@Nullable CommonWebView view, @Nullable Uri uri) {
        if (DEBUG) {
            LogUtils.i(TAG, "onInterruptExecuteScript uri = [" + uri + "]");
        }

        // Hosts handled: sdkCount is parsed as an ad click and returns true; on myxjpush, /camera
        // and /album return whether a listener took the request and any other path returns false;
        // copy returns copyContent's result. getImageBase64, other hosts and a null URI return
        // false.
        if (uri != null) {
            String host = uri.getHost();
            if (DEBUG) {
                LogUtils.i(TAG, "onInterruptExecuteScript host " + host + " , uri " + uri.toString());
            }

            if ("sdkCount".equals(host)) {
                H5ClickParser.parseClickUri(view.getContext(), pageId, uri);
                return true;
            } else if ("myxjpush".equals(host)) {
                final String path = uri.getPath();
                if (DEBUG) {
                    LogUtils.i(TAG, "MYXJ onInterruptExecuteScript path = " + path);
                }
                if ("/camera".equals(path)) {
                    return openCamera(uri.toString());
                }
                if ("/album".equals(path)) {
                    return openAlbum(uri.toString());
                }
            } else if ("getImageBase64".equals(host)) {
                // getImageBase64 不在此处拦截
            } else if ("copy".equals(host)) {
                return copyContent(uri.getQueryParameter("content"));
            }

        }

        return false;
    }

    @Override
    public boolean onInterruptInitJavaScript(CommonWebView view) {
        // Returning false leaves JavaScript set-up to the web view's default.
        return false;
    }

    @Override
    public void onRequestProxyShowError(final Context context, @Nullable final WebView view, final String errorMsg) {

    }

    public boolean onOpenAlbum(final Context context, final String callback) {
        // The callback string is used as the URI handed to the album listener.
        return openAlbum(callback);
    }

    @Override
    public boolean onOpenCamera(final Context context, final String callback) {
        return openCamera(callback);
    }

    @Override
    public void onOpenWebViewActivity(final Context context, final boolean isHideNavigationBar, final String url, final String referrer, final OpenWebViewConfig openWebViewConfig) {
        StatusListener statusListener = MtbAdSetting.getInstance().getOpenWebViewListener();
        // With a listener, opening is left to it and it gets the share-button flag from the
        // config. Without one, the URL is loaded in this same web view.
        if (statusListener != null) {
            statusListener.notifyStatus(context, isHideNavigationBar, url, referrer, openWebViewConfig.isNeedShareButton);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onPageError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // Uses the global context rather than the fragment's activity. The progress bar is not
        // hidden here.
        Toast.makeText(AdsGlobalConfig.getContext(), R.string.mtb_request_fail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPageStarted(final WebView view, final String url, @Nullable final Bitmap favicon) {

    }

    @Override
    public void onPageSuccess(final WebView webView, final String url) {
        // pendingStatsReport starts true and is cleared here, so the H5 impression is logged at
        // most once per fragment instance, on the first successful page.
        if (pendingStatsReport) {
            // 如果满足了上报条件，则将条件清除
            MeituAdsLogger.Reporter.logH5Impression(adPositionId, ideaId, eventId, adId);
            pendingStatsReport = false;
        }
        hideProgressDelayed();
        // Refreshes the title from the loaded page. An empty title leaves the current one in
        // place.
        String title = webView.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
    }

    @Override
    public void onPause() {
        if (DEBUG) {
            LogUtils.d(TAG, "WebViewFragment onPause");
        }
        super.onPause();
        // Forwards the pause to the web view while it still exists. onResume does the same for
        // resume.
        if (webView != null) {
            if (DEBUG) {
                LogUtils.d(TAG, "WebViewFragment onPause mWebView != null");
            }
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        if (DEBUG) {
            LogUtils.d(TAG, "onResume is running...");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DEBUG) {
            LogUtils.d(TAG, "From landscape to portrait, onSaveInstanceState");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the built-in share dialog so it is not left showing while the fragment is
        // stopped.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (DEBUG) {
            LogUtils.d(TAG, "From landscape to portrait, onViewStateRestored");
        }
    }

    @Override
    public void onWebViewLoadingStateChanged(Context context, boolean isLoading) {

    }

    @Override
    public void onWebViewLogEvent(final Context context, final String accountId, final HashMap<String, String> params) {
        LogListener logListener = MtbAdSetting.getInstance().getLogListener();
        if (logListener != null) {
            logListener.logEvent(context, accountId, params);
        }
    }

    @Override
    public void onWebViewShare(Context context, String userData, String thumbUrl, String imgUrl, String content, final ShareCallback callback) {
        ShareImageListener shareImageListener = MtbAdSetting.getInstance().getShareImageListener();
        // A registered listener handles the share. Otherwise one dialog is created on first use
        // and reused.
        if (shareImageListener != null) {
            shareImageListener.shareImage(context, userData, thumbUrl, imgUrl, content, callback);
        } else {
            if (shareDialog == null) {
                if (DEBUG) {
                    LogUtils.d(TAG, "create share dialog");
                }
                shareDialog = new ShareDialog2(getActivity());
            }
            // The click listener and share info are replaced on each call, so a click reports to
            // the callback of the latest share request, using the channel name mapped from the
            // item type.
            shareDialog.setShareItemClickListener(new ShareDialog2.ShareItemClickListener() {
                @Override
                public void onShareItemClick(final String type) {
                    String channel = ShareDialog2.ShareTypeMapper.getChannelName(type);
                    callback.onShareSuccess(channel);
                }
            });
            shareDialog.setShareItemTypes(MtbAdSetting.getInstance().getShareItemTypes());
            shareDialog.setShareInfo(thumbUrl, userData, content, imgUrl, callback);
            shareDialog.show();
        }
    }

    @Override
    public void onWebViewSharePhoto(Context context, String imgUrl, String content, int tag, ShareCallback callback) {
        // With no photo-share listener nothing happens and the callback is not called.
        if (MtbAdSetting.getInstance().getSharePhotoListener() != null) {
            MtbAdSetting.getInstance().getSharePhotoListener().sharePhoto(context, imgUrl, content, tag, callback);
        }
    }

    /**
     * Hides the progress bar on any message, without checking msg.what. It does nothing once the
     * fragment has been collected or before its progress bar exists.
     */
    private static class WebViewHandler extends Handler {

        private final WeakReference<WebViewFragment> activityRef;

        WebViewHandler(WebViewFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WebViewFragment activity = activityRef.get();
            if (activity != null && activity.progressBar != null) {
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }

}
