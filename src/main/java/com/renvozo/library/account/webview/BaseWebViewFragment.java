/*
 * Hosts a WebView for account web pages and connects it to native features: custom-scheme links,
 * camera and album picking, opening further web pages, signed HTTP requests and file downloads
 * requested by page scripts. Subclasses supply the scheme and its handler, then call setWebView
 * and loadUrl; the page listener sends matching links back to them. Script commands arrive at a
 * static listener that reaches the fragment through a weak reference, while the HTTP and download
 * helpers are static and use no fragment state. Back presses go through handleBack, which lets the
 * page answer a back event or falls back to WebView history.
 */
package com.renvozo.library.account.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;

import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.FileDownloadCallback;
import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.camera.activity.AccountSdkCameraActivity;
import com.renvozo.library.account.provider.AccountFileProvider;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountUrlUtil;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.util.StorageUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.JavascriptCallback;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.listener.MTCommandScriptListener.DownloadCallback;
import com.renvozo.webview.listener.MTCommandScriptListener.ShareCallback;
import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate must run before setWebView, because setWebView registers scriptListener and that field
 * is only created in onCreate.
 */
public abstract class BaseWebViewFragment extends BaseFragment {
    protected CommonWebView webView;
    protected AccountSdkExtra extra;
    /**
     * Target file for the system camera capture; set just before the capture intent is built and
     * passed to the camera as EXTRA_OUTPUT.
     */
    protected String imagePath = null;
    /**
     * One-shot flag: the next successful page load clears the WebView history, then resets this to
     * false.
     */
    protected boolean needsClearHistory = false;
    /**
     * Sent with each request only when extra.cacheEnabled is true.
     */
    private HashMap headers;
    /**
     * Created in onCreate and set to null in onDestroy.
     */
    private ScriptListener scriptListener;
    protected boolean isPageLoaded = false;

    /**
     * Sends URLs whose scheme equals getScheme() to handleCustomScheme and leaves the rest to the
     * WebView.
     */
    CommonWebViewListener webViewListener = new CommonWebViewListener() {
        @Override
        public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri uri) {
            AccountSdkLog.debug("WebView shouldOverrideUrlLoading url is " + uri);
            String schemes = uri.getScheme();
            String localScheme = getScheme();
            if (!TextUtils.isEmpty(localScheme) && localScheme.equals(schemes)) {
                boolean success = handleCustomScheme(uri.toString());
                if (success) {
                    return success;
                }
                AccountSdkLog.debug("Protocol abandoned");
                return true;
            }
            return false;
        }

        @Override
        public boolean onInterruptExecuteScript(CommonWebView webView, Uri uri) {
            AccountSdkLog.debug("WebView shouldOverrideUrlLoading url is " + uri);
            String schemes = uri.getScheme();
            String localScheme = getScheme();
            // Unlike onExecuteUnKnownScheme, the handler's result is returned as is, so a declined
            // matching URL goes on to default handling.
            if (!TextUtils.isEmpty(localScheme) && localScheme.equals(schemes)) {
                return handleCustomScheme(uri.toString());
            }
            return false;
        }

        @Override
        public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Returning false leaves downloads to the WebView's default handling.
            return false;
        }

        @Override
        public boolean onInterruptInitJavaScript(CommonWebView webView) {
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            AccountSdkLog.debug("onPageStarted->url=" + url);
        }

        @Override
        public void onPageSuccess(WebView webView, String url) {
            AccountSdkLog.debug("onPageFinished url=" + url);
            // Clearing after the new page finishes means Back cannot reach pages loaded before it;
            // the flag is reset so this happens only once.
            if (needsClearHistory) {
                webView.clearHistory();
                needsClearHistory = false;
            }
            onPageLoaded(webView, url);
        }

        @Override
        public void onPageError(WebView webView, int errorCode, String description, String url) {
            // Makes sure the WebView shows, so the failed page stays visible, before the subclass
            // hook runs.
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            onPageError2();
        }
    };

    /**
     * 当页面加载完毕回调这个方法
     */
    protected void onPageLoaded(WebView webView, String url) {

    }

    /**
     * Hook called after any page load error; empty by default.
     */
    protected void onPageError2() {

    }

    protected void setWebView(CommonWebView webView2) {
        // Passing the WebView that is already set does nothing, so listeners are not registered
        // twice.
        if (webView2 == webView) {
            return;
        }

        this.webView = webView2;
        // 设置事件监听
        this.webView.setCommonWebViewListener(webViewListener);
        this.webView.setMTCommandScriptListener(scriptListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //不允许file协议页面跨域访问
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // Web content debugging is turned on only when both the API level allows it and
        // AccountSdk.isEnabled() returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AccountSdk.isEnabled()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    /**
     * Stores the map itself; requestUrl reads it each time it sends a request.
     */
    protected void setHeaders(HashMap headers) {
        this.headers = headers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment needs an arguments Bundle; when
        // no AccountSdkExtra is found under the class's simple name, a default one built from the
        // client id is used.
        extra = getArguments().getParcelable(AccountSdkExtra.class.getSimpleName());
        if (extra == null) {
            extra = new AccountSdkExtra(AccountSdk.getClientId());
        }
        // The listener holds this fragment only weakly, so it does not keep a destroyed fragment
        // in memory.
        scriptListener = new ScriptListener(this);
    }

    /**
     * 如果能后退，退回上一级
     *
     * @return true-已处理，false-未处理
     */
    public boolean goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * web自定义协议
     *
     * @return 当前协议
     */
    public abstract String getScheme();

    /**
     * 处理web自定义协议
     *
     * @return true，消息被消费
     */
    public abstract boolean handleCustomScheme(String url);

    /**
     * 加载网页
     *
     * @param url 网页地址
     */
    protected void loadUrl(String url) {
        requestUrl(url);
    }

    private void requestUrl(String url2) {
        AccountSdkLog.debug("requestURL url=" + url2);
        String pageName;
        String filePath;
        if (extra.showNavBar) {
            if (!URLUtil.isFileUrl(url2) && !TextUtils.isEmpty(url2) && !URLUtil.isContentUrl(url2)) {
                url2 = "file://" + url2;
            }
            pageName = extra.pageName;
            filePath = extra.zipPath;
            webView.request(url2, pageName, filePath, null, extra.cacheEnabled ? this.headers : null);
        } else {
            webView.request(url2, extra.cacheEnabled ? this.headers : null);
        }
    }

    /**
     * Opens a camera for a script request. The steps run in order: there must be an activity,
     * writable storage and write permission, otherwise it returns, with a toast when permission is
     * missing. The JSON "type" then picks the in-app camera. If the type is empty, or the JSON
     * cannot be parsed, the system camera is used instead.
     */
    private void onTitleChanged(String url) {
        boolean requestCameraPermission = true;
        Activity mActivity = getActivity();
        if (mActivity != null) {
            if (!StorageUtils.isSdCardAvailable() || !StorageUtils.isSdCardWritable()) {
                AccountSdkLog.warn("无法读写存储卡, 不能启动相机");
                return;
            }

            if (!onShow()) {
                showToast(R.string.accountsdk_tip_permission_sd);
                return;
            }

            boolean handled = false;
            try {
                if (!TextUtils.isEmpty(url)) {
                    JSONObject params = new JSONObject(url);
                    if (params != null) {
                        String type = params.optString("type");
                        boolean hasType = !TextUtils.isEmpty(type);
                        if (hasType) {
                            // 任何非空的type都不再走系统相机
                            handled = true;
                            // The four types pass different first numbers (front 1, back 2,
                            // handheld 4, passport 3), all with request code 368.
                            if (type.equals("idcard-front")) {
                                AccountSdkCameraActivity.start(mActivity, 1, 368);
                            } else if (type.equals("idcard-back")) {
                                AccountSdkCameraActivity.start(mActivity, 2, 368);
                            } else if (type.equals("idcard-handheld")) {
                                AccountSdkCameraActivity.start(mActivity, 4, 368);
                            } else if (type.equals("passport")) {
                                AccountSdkCameraActivity.start(mActivity, 3, 368);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!handled) {
                try {
                    // The save path is stored in imagePath before launch, so the result handling
                    // that follows the capture can find the photo.
                    imagePath = FileNameGenerator.generateImageSavePath();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri imageUri;
                    // From API 24 a FileProvider content URI with a read grant is used; older
                    // versions pass a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(mActivity, AccountFileProvider.getAccountAuthority(getActivity()), new File(imagePath));
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imageUri = Uri.fromFile(new File(imagePath));
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // If startActivityIfNeeded reports that it started nothing, a toast
                        // appears only when camera permission is missing; otherwise nothing is
                        // shown.
                        if (!mActivity.startActivityIfNeeded(cameraIntent, 680)) {
                            boolean hasCameraPermission = ContextCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                            requestCameraPermission = !hasCameraPermission;
                            if (requestCameraPermission) {
                                showToast(R.string.accountsdk_tip_permission_camera);
                            }
                        }
                    } else {
                        mActivity.startActivityForResult(cameraIntent, 680);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Context context = BaseApplication.getApplication();
                    boolean hasCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                    if (!hasCameraPermission) {
                        showToast(R.string.accountsdk_tip_permission_camera);
                    }
                }
            }
        }
    }

    /**
     * Handles Back. With the nav bar, the page always gets the backing event. Otherwise the page
     * is checked for window.APP. Only the value "true" lets the page handle it; any other value,
     * such as "false" or null, uses native navigation.
     */
    private void onReset() {
        if (extra != null && extra.showNavBar) {

            String script = "javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');";
            AccountSdkLog.debug(("back " + script));
            webView.loadUrl(script);
        } else {

            String script2 = "(typeof window.APP != \"undefined\")";
            webView.executeJavascript(script2, new JavascriptCallback() {
                @Override
                public void onReceiveValue(final String value) {
                    boolean innerWebViewEnabled = true;
                    try {
                        innerWebViewEnabled = Boolean.parseBoolean(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!innerWebViewEnabled) {
                        if (webView.canGoBack()) {
                            String url = webView.getUrl();
                            boolean isSubTitle = false;
                            if (extra != null) {
                                String subtitle = extra.subtitle;
                                // When the current URL equals extra.subtitle, the start page is
                                // treated as the root, so the activity finishes instead of going
                                // back.
                                if (url != null && url.equals(subtitle)) {
                                    isSubTitle = true;
                                }
                            }
                            if (isSubTitle) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            } else {
                                webView.goBack();
                            }
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    } else {
                        AccountSdkLog.debug("back " + value);
                        webView.loadUrl("javascript:WebviewJsBridge.dispatchEvent('_account_backing_dispatch_');");
                    }
                }
            });
        }
    }

    /**
     * Returns true whenever a WebView exists, because the real outcome of onReset is decided later
     * in a JavaScript callback.
     */
    public boolean handleBack() {
        if (webView != null) {
            onReset();
            return true;
        }
        return false;
    }

    /**
     * Opens a system image chooser for a script request, after the same storage and
     * write-permission checks as the camera path. Here those checks run before the activity null
     * check.
     */
    private void onTypeChanged(String url) {
        if (!StorageUtils.isSdCardAvailable() || !StorageUtils.isSdCardWritable()) {
            AccountSdkLog.warn("无法读写存储卡, 不能启动相机");
            return;
        }
        if (!onShow()) {
            showToast(R.string.accountsdk_tip_permission_sd);
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            boolean isIdCard = false;
            String type = null;
            if (!TextUtils.isEmpty(url)) {
                JSONObject params = null;
                try {
                    params = new JSONObject(url);
                    if (params != null) {
                        type = params.optString("type");
                        if (!TextUtils.isEmpty(type)) {
                            isIdCard = type.equals("idcard-front") || type.equals("idcard-back");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                //open photos
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                String title = activity.getString(R.string.accountsdk_choose_file);
                // Request codes: "idcard-handheld" gives 370, "idcard-front" or "idcard-back"
                // gives 369, and anything else, including bad JSON, gives 681.
                if (!TextUtils.isEmpty(type) && "idcard-handheld".equals(type)) {
                    activity.startActivityForResult(Intent.createChooser(intent, title), 370);
                } else {
                    activity.startActivityForResult(Intent.createChooser(intent, title), (isIdCard ? 369 : 681));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only if WRITE_EXTERNAL_STORAGE is granted, checked against the application context.
     */
    private boolean onShow() {
        Context context = BaseApplication.getApplication();
        boolean hasWritePermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (hasWritePermission) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        AccountSdkLog.debug("onDestroy start");
        // Listeners are detached first so no callbacks reach the fragment during teardown. The
        // view is also removed from its parent before destroy, and any Throwable from destroy is
        // ignored so super.onDestroy still runs.
        if (webView != null) {
            webView.setCommonWebViewListener(null);
            webView.setMTCommandScriptListener(null);
            if (scriptListener != null) {
                scriptListener = null;
            }
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable e) {
                // 销毁失败时忽略
            }
        }
        super.onDestroy();
        AccountSdkLog.debug("onDestroy end");
    }

    @Override
    public void onPause() {
        super.onPause();
        AccountSdkLog.debug("onPause start");
        if (webView != null) {
            // Forwards the lifecycle so the WebView pauses along with the fragment; onResume does
            // the reverse.
            webView.onPause();
        }
        AccountSdkLog.debug("onPause end");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onStop() {
        AccountSdkLog.debug("onStop");
        super.onStop();
    }

    /**
     * Static, so the WebView that holds it keeps only a weak link to the fragment. Once the
     * fragment is gone, camera and album requests do nothing but still report true.
     */
    private static class ScriptListener implements MTCommandScriptListener {
        private WeakReference<BaseWebViewFragment> fragmentRef;

        public ScriptListener(BaseWebViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onWebViewLogEvent(Context context, String eventId, HashMap<String, String> paramMaps) {

        }

        /**
         * 拍照
         *
         * @param context  context
         * @param paramStr {'type':'idcard-front'}
         *                 type : 取值如下：
         *                 passport: 个人头页；
         *                 idcard-front：二代证正面；
         *                 idcard-back：二代证反面；
         *                 idcard-handheld：手持证件；
         */
        @Override
        public boolean onOpenCamera(Context context, String paramStr) {
            if (fragmentRef != null) {
                BaseWebViewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.onTitleChanged(paramStr);
                }
            }
            // Returns true in every case, including when the fragment is gone.
            return true;
        }

        @Override
        public void onWebViewBouncesEnableChanged(Context context, boolean isEnableSend) {

        }

        @Override
        public void onWebViewLoadingStateChanged(Context context, boolean isStart) {

        }

        @Override
        public void onRequestProxyShowError(Context context, WebView webView, String errorMsg) {

        }

        /**
         * 在新的WebView页面中打开url
         *
         * @param context            context
         * @param needNavigationView 是否需要导航栏
         * @param url                跳转路径
         */
        @Override
        public void onOpenWebViewActivity(Context context, boolean needNavigationView, String url, String title, OpenWebViewConfig openWebViewConfig) {
            // Builds a new extra instead of copying this fragment's one. With navigation, the URL
            // is turned into a local URL and paired with a fixed page name, zip path and caching.
            // Without it, the raw URL is used and the nav bar is off. The context is cast to
            // Activity, so it must be one.
            AccountSdkExtra extra = new AccountSdkExtra(AccountSdk.getClientId());
            if (needNavigationView) {
                extra.subtitle = AccountSdkWebViewActivity.toLocalUrl(url);
                extra.showNavBar = true;
                extra.pageName = "MTAccountWebUI";
                extra.cacheEnabled = true;
                extra.zipPath = "webH5/MTAccountWebUI/v2.4.1.0.zip";
            } else {
                extra.subtitle = url;
                extra.showNavBar = false;
            }
            extra.closeOnBack = false;
            AccountSdkWebViewActivity.start((Activity) context, extra, -1);
        }

        /**
         * 相册取图
         */
        public boolean onOpenAlbum(Context context, String url) {
            if (fragmentRef != null) {
                BaseWebViewFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.onTypeChanged(url);
                }
            }
            return true;
        }

        @Override
        public void onWebViewSharePhoto(Context context, String title, String imagePath, int type, ShareCallback callback) {

        }

        @Override
        public void onWebViewShare(Context context, String type, String title, String des, String imageUrl, ShareCallback callback) {

        }

        @Override
        public String onDoHttpGetSyncRequest(Context context, String path, HashMap<String, String> header, NetworkConfig networkConfig) {
            // GET requests carry no form fields, so null is passed.
            return BaseWebViewFragment.doHttpRequest(path, null, header, networkConfig, true);
        }

        @Override
        public String onDoHttpPostSyncRequest(Context context, String path, HashMap<String, String> formParams, HashMap<String, String> header, NetworkConfig networkConfig) {
            return BaseWebViewFragment.doHttpRequest(path, formParams, header, networkConfig, false);
        }

        @Override
        public void onDownloadFile(Context context, String url, String toPath, DownloadCallback callback) {
            BaseWebViewFragment.downloadFile(url, toPath, callback);
        }
    }

    /**
     * Runs a blocking HTTP call and returns the body, or null. If networkConfig is given, a fresh
     * HttpConfig with its timeout is set on the HttpManager instance before the request.
     */
    private static String doHttpRequest(String url, HashMap<String, String> formParams, HashMap<String, String> header, NetworkConfig networkConfig, boolean isGet) {
        if (networkConfig != null) {
            HttpConfig config = new HttpConfig();
            config.setConnectTimeout(networkConfig.timeout);
            HttpManager.getInstance().setConfig(config);
        }
        HttpRequest request = new HttpRequest();

        String token = null;
        // Null form values are replaced with "" in place, in the caller's map, before signing and
        // sending.
        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                if (entry.getValue() == null) {
                    entry.setValue("");
                }
            }
        }

        if (header != null && !header.isEmpty()) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // An Access-Token header supplies the token for signing and is still sent as a
                // header.
                if ("Access-Token".equals(key)) {
                    token = value;
                }
                request.addHeader(key, value);
            }
        }

        // GET signs by appending to the URL, using networkConfig.requestParams when present. POST
        // calls signParams on the form map before the fields are copied into the request.
        if (isGet) {
            url = AccountUrlUtil.appendSignToUrl(url, token, networkConfig != null ? networkConfig.requestParams : null);
        } else {
            AccountUrlUtil.signParams(url, token, formParams);
        }

        request.setUrl(url);

        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                request.addFormParam(entry.getKey(), entry.getValue());
            }
        }

        // Errors are logged and leave the result empty, and an empty body is turned into null.
        // Callers therefore get null both for failures and for empty responses.
        String result = "";
        try {
            result = HttpManager.getInstance().execute(request).getBodyString();
        } catch (Exception e) {
            AccountSdkLog.error(e.getMessage());
        }
        AccountSdkLog.debug(result);
        return TextUtils.isEmpty(result) ? null : result;
    }

    /**
     * Refuses any savePath that MTCommandWebH5Utils does not accept as inside the H5 folder,
     * reporting onError at once. Otherwise it creates missing parent folders and queues the
     * download without blocking. Only error and finish reach the script callback.
     */
    private static void downloadFile(String url, String savePath, final DownloadCallback callback) {
        if (!MTCommandWebH5Utils.isInH5Folder(savePath)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        HttpRequest request = new HttpRequest();
        File download = new File(savePath);
        if (download != null && !download.exists()) {
            download.getParentFile().mkdirs();
        }
        AccountSdkLog.debug(url);
        AccountSdkLog.debug(savePath);
        request.setUrl(url);

        HttpManager.getInstance().enqueueDefault(request, new FileDownloadCallback(savePath) {
            @Override
            public void onStart(long startPosition, long total) {

            }

            @Override
            public void onProgress(long completeSize, long total, long speed) {
            }

            @Override
            public void onError(HttpRequest request, int error, Exception e) {
                AccountSdkLog.debug("error" + e.toString());
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onFinish(long startPosition, long total, long speed) {
                AccountSdkLog.debug("success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
