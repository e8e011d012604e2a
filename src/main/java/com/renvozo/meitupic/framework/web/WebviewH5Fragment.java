/*
 * Hosts an MTCommonWebView that loads either an online URL or a local H5 index taken from the
 * activity intent. It intercepts the page's openCamera and openPhotoLibrary script commands,
 * remembers their handler, and starts the camera (request 502) or the album (request 6). When a
 * picture comes back, its scaled size is computed and face detection runs on a background thread.
 * The resulting image description is then pushed into the page through two JavaScript calls on the
 * UI thread, and the loading dialog is closed. onAttach must find a script listener before
 * onCreateView hands it to the web view. Pause, resume, results and destruction are forwarded to
 * the web view.
 */
package com.renvozo.meitupic.framework.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.analytics.EventLogger;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.framework.R;
import com.renvozo.image_process.FaceDetectBridge;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraModeUtils;
import com.renvozo.meitupic.framework.web.delegate.ExtendedCommandScriptListener;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.mt.mtxx.config.DisplayConfig;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 加载H5页面的Fragment
 */
public class WebviewH5Fragment extends Fragment
        implements CommonWebViewListener {

    public static final String TAG = WebviewH5Fragment.class.getSimpleName();
    public static final String CLASS_NAME = WebviewH5Fragment.class.getName();
    //
    private MTCommonWebView webView;
    /**
     * Comes from the host activity or the parent fragment in onAttach, and is passed to the web
     * view in initWebView.
     */
    private ExtendedCommandScriptListener listener;

    /**
     * 是否需要自动关闭，注意，这个变量只是在第一进去这个页面的时候使用！后续不要在使用！！！
     */
    private boolean needAutoClose = true;
    /**
     * Last non-empty handler sent with an openCamera or openPhotoLibrary command, echoed back in
     * MTJs.postMessage; it stays "0" until the page supplies one.
     */
    private String handler = "0";

    /**
     * Builds a JS literal such as
     * [{img:"/p.jpg",width:800,height:600,facepoint:[x0,y0,x1,y1,...]}]. The path is written
     * as a quoted, escaped JSON string.
     */
    private String buildImageData(String imagePath, int width, int height) {

        // The output is a JavaScript object literal with unquoted keys, not strict JSON, so it is
        // meant to be spliced into script text.
        StringBuilder dataStr = new StringBuilder();
        dataStr.append("[{img:");
        dataStr.append(JSONObject.quote(imagePath));
        dataStr.append(",width:");
        dataStr.append(width);
        dataStr.append(",height:");
        dataStr.append(height);
        dataStr.append(",facepoint:");
        ArrayList<PointF> faceList = null;
        int windowMaxSize = Math
                .max(DisplayConfig.maxSaveWidth, DisplayConfig.maxSaveHeight);
        Debug.a(TAG, "根据美容美化保存图片的规格获取的最大边： " + windowMaxSize);
        // Decoding never goes beyond the larger image side or the larger save limit, whichever is
        // smaller. For example, with a save limit of 1920 and an 800x600 image, targetSize is 800.
        int targetSize = Math.min(windowMaxSize, Math.max(width, height));
        NativeBitmap nativeBitmap = MteImageLoader
                .loadImageFromFileToNativeBitmap(imagePath,
                        targetSize);
        int nativeBitmapWidth = nativeBitmap.getWidth();
        int nativeBitmapHeight = nativeBitmap.getHeight();
        Debug.a(TAG, "nativeBitmapWidth: " + nativeBitmapWidth);
        Debug.a(TAG, "nativeBitmapHeight: " + nativeBitmapHeight);
        // A failed decode gives zero dimensions and skips detection, leaving facepoint as an empty
        // array.
        if (nativeBitmapWidth > 0 && nativeBitmapHeight > 0) {
            Debug.a(TAG, "decode image succeed");
            FaceData faceData = FaceDetectBridge.detectFaces(nativeBitmap);
            if (faceData != null && faceData.getFaceCount() > 0) {
                Debug.a(TAG, "has facedata");
                InterPoint interPoint = new InterPoint();
                interPoint.run(nativeBitmap, faceData);
                // Only the first detected face's 171-point landmarks are sent, even when several
                // faces are found.
                faceList = interPoint.getLandmarks(0,
                        InterPoint.PointType.TYPE_171);
                Debug.a(TAG, "detect face finished");
            }
        }

        String facePointString = buildFacePointString(faceList);
        dataStr.append(facePointString);
        dataStr.append("}]");
        Debug.a(TAG, "data Str: " + dataStr.toString());
        return dataStr.toString();
    }


    /*
     *    初始化脸部特征点字符串
     * */
    private String buildFacePointString(List<PointF> faceList) {

        // Flattens the points into one array of alternating x and y. For example, (1.5, 2) and (3,
        // 4) give [1.5,2.0,3.0,4.0]. A null list gives [].
        StringBuilder facePointString = new StringBuilder();
        facePointString.append("[");
        if (faceList != null) {
            int listSize = faceList.size();
            Debug.a(TAG, "listSize: " + listSize);
            for (int index = 0; index < listSize; index++) {
                PointF temp = faceList.get(index);
                facePointString.append(temp.x);
                facePointString.append(",");
                facePointString.append(temp.y);
                if (index != listSize - 1) {
                    facePointString.append(",");
                }
            }
        }
        facePointString.append("]");
        Debug.a(TAG, "facePointString :" + facePointString.toString());
        return facePointString.toString();
    }

    /**
     * 打开相机
     *
     * @param mode                    相机模式，有效时才设置
     * @param numberOfMaxSelectedPerm 大于0时才设置
     */

    private void openCamera(int mode, int numberOfMaxSelectedPerm) {
        // Does nothing if the fragment is detached or its activity is finishing or destroyed.
        Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        Intent cameraIntent = new Intent();
        cameraIntent.setAction("com.renvozo.mtxx.action.image_capture");
        CameraIntentExtra extra = new CameraIntentExtra();
        // Mode and maximum count are set only when valid; otherwise the CameraIntentExtra defaults
        // apply. With a count of 0 the default count is kept.
        if (CameraModeUtils.isValidMode(mode)) {
            extra.cameraMode = mode;
        }
        if (numberOfMaxSelectedPerm > 0) {
            extra.maxSelectedCount = numberOfMaxSelectedPerm;
        }
        cameraIntent.putExtra("CameraIntentExtra", extra);
        cameraIntent.putExtra("key_from_other_to_camera", true);
        cameraIntent.putExtra("key_forbid_presented_water_mark", true);
        // Request code 502 is matched in onActivityResult, which reads the photo from a fixed
        // cache file instead of from the result intent.
        startActivityForResult(cameraIntent, 502);
        // Passing 0 for both animations suppresses the transition.
        activity.overridePendingTransition(0, 0);
    }


    /**
     * Reads the page source and options from the activity intent and configures the web view
     * before requesting the page. An online URL takes precedence. Without one, a local index path
     * is resolved from the modular name and relative path. If that path is empty, the activity is
     * finished and the method returns before webView is assigned, which is why other methods check
     * it for null.
     */
    @SuppressLint("AddJavascriptInterface")
    private void initWebView(View root, Bundle savedInstanceState) {
        String url = null;
        String localModular = null;
        String localAssetsRelativePath = null;
        boolean isNeedLongClickSave = true;
        String extra_data = null;

        Intent it = getActivity().getIntent();
        if (it != null) {
            url = it.getStringExtra("EXTRA_ONLINE_HTML_FILE");

            if (TextUtils.isEmpty(url)) {
                /*
                 * 针对本地的H5文件
                 */
                localModular = it.getStringExtra("EXTRA_LOCAL_MODULAR");

                localAssetsRelativePath = it
                        .getStringExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH");

                String indexRelativeFilePath = it
                        .getStringExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH");
                indexRelativeFilePath = MTCommandWebH5Utils
                        .getAbsoluteIndexPath(localModular,
                                indexRelativeFilePath);
                if (TextUtils.isEmpty(indexRelativeFilePath)) {
                    getActivity().finish();
                    return;
                } else {
                    url = Uri.fromFile(new File(indexRelativeFilePath))
                            .toString();
                }
            }

            if (localModular != null) {
                /**
                 * 智能美容的埋点
                 */
                if (localModular.equals("AutoBeauty_new")) {
                    // The enter event is logged only on a fresh start, not when the fragment is
                    // recreated from saved state.
                    if (savedInstanceState == null) {
                        EventLogger.onEvent(AnalyticsConfig.EVENT_AUTO_BEAUTY_ENTER);
                    }
                    // This page opts out of the auto-close check, which initWebView passes to the
                    // web view below.
                    needAutoClose = false;
                }
            }

            isNeedLongClickSave = it
                    .getBooleanExtra("EXTRA_IS_NEED_LONG_CLICK_SAVE",
                            true);

            extra_data = it.getStringExtra("EXTRA_DATA");
        }
        //
        webView = (MTCommonWebView) root.findViewById(R.id.common_web_view);
        if (AppSettings.isDebugEnvironment()) {
            com.renvozo.library.util.ui.toast.ToastUtil.show("目前使用内核为  " + webView.getWebCoreDes());
        }
        webView.setIsCanSaveImageOnLongPress(isNeedLongClickSave);
        // Registers the web view for the context menu that long-press saving relies on.
        registerForContextMenu(webView);
        //
        webView.setCommonWebViewListener(this);
        webView.setMTCommonCommandScriptListener(listener);
        webView.setIsNeedShowErrorPage(true);
        webView.setIsNeedCheckAutoClose(needAutoClose);
        // Called last, so the listeners and flags set above are in place when loading starts.
        webView.request(url, localModular, localAssetsRelativePath, extra_data);
    }

    private void postImageData(final WebView webView, final String imagePath, final int width,
            final int height) {
        // Decoding and face detection run on a worker thread; only the script calls return to the
        // UI thread.
        com.renvozo.library.uxkit.util.thread.TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String imageData = buildImageData(imagePath, width, height);
                    StringBuilder javascript = new StringBuilder();
                    // The same image data goes out twice: as a _getCameraData_ event and as an
                    // MTJs.postMessage addressed to the stored handler.
                    javascript.append("javascript:WebviewJsBridge.dispatchEvent('_getCameraData_'," + imageData + ")");
                    StringBuilder javascript1 = new StringBuilder();
                    javascript1.append("javascript:MTJs.postMessage({handler: ");
                    javascript1.append(JSONObject.quote(handler));
                    javascript1.append(", data: ");
                    javascript1.append(imageData);
                    javascript1.append("});");
                    final String jsString = javascript.toString();
                    Debug.a(TAG, "postImageData " + jsString);
                    // The runnable is dropped if the activity is gone by the time detection
                    // finishes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(jsString);
                            webView.loadUrl(javascript1.toString());
                            // Closes the dialog opened in onActivityResult once the data has been
                            // handed to the page.
                            dismissDialog();
                        }
                    });

                } catch (Exception e) {
                    Debug.a(TAG, "通过jsBridge调用_getCameraData_失败");
                    e.printStackTrace();
                }
            }
        });
    }

    private void showDialog() {
        Activity activity = getSafeActivity();
        // The loading dialog belongs to WebviewH5Activity; under any other host, nothing is shown.
        if (activity == null || !(activity instanceof WebviewH5Activity)) {
            return;
        }
        Dialog dialog = ((WebviewH5Activity) activity).getLoadingDialog();
        // Only a hidden dialog is shown, so repeated calls don't stack.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

    }

    private void dismissDialog() {
        Activity activity = getSafeActivity();
        if (activity == null || !(activity instanceof WebviewH5Activity)) {
            return;
        }
        Dialog dialog = ((WebviewH5Activity) activity).getLoadingDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void openCameraFromJs() {
        // Passes 0 for both the mode and the maximum count. The count is then left at its default,
        // and the mode is set only if isValidMode accepts 0.
        openCamera(0, 0);
    }

    private void openAlbumFromJs() {
        openAlbum();
    }

    private void openAlbum() {
        Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AlbumActivity.class);
        // Request code 6 and FromTo 6 pair with the album branch of onActivityResult.
        intent.putExtra("FromTo", 6);
        intent.putExtra("enable_cancel_button", false);
        //去掉gif相关操作
        intent.putExtra("IS_NEED_SHOW_GIF", false);
        /*
         * 是否选择多个图片
         * */
        intent.putExtra("isMultipleSelected", false);
        /*
         *查看上次选择的文件夹
         * */
        String lastFolderPath = AppSettings.getInstance()
                .getLastAlbumBucketPath(BaseApplication.getApplication());
        // Reopens the album in the folder last used, when one is recorded.
        if (!TextUtils.isEmpty(lastFolderPath)) {
            intent.putExtra("DefaultBucketPath", lastFolderPath);
        }
        startActivityForResult(intent, 6);
    }

    protected void runOnUiThread(Runnable r) {
        Activity activity = getSafeActivity();
        // Posts nothing when the activity is missing, finishing or destroyed.
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    /**
     * Fragment的返回事件
     */
    public boolean onBackPressed() {
        // 返回网页上一页
        if (webView != null && webView.canGoBack()) {
            // Consumes the back press by stepping back in web history.
            webView.goBack();
            return true;
        }

        // False leaves the back press to the caller when there is no history or no web view.
        return false;
    }

    /**
     * 请求分享页面的内容
     */
    public void shareWebPage() {
        // 有重定向地址时上报分享事件
        if (!TextUtils.isEmpty(webView.getRedirectUrl())) {
            EventLogger.logEvent(AnalyticsConfig.EVENT_WEB_SHARE, "详情类",
                    webView.getRedirectUrl());
        }
        // Asks the page to supply its share information through the bridge.
        webView.loadUrl("javascript:WebviewJsBridge.callSharePageInfo();");
    }


    /**
     * pause webView
     */
    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    protected Activity getSafeActivity() {
        Activity activity = getActivity();
        // isDestroyed is called only on API 17 and above, where it exists; older devices rely on
        // the null and finishing checks.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed())) {
            return null;
        }
        return activity;
    }


    /**
     * 回调处理
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath = null;
        Debug.a(TAG, "onActivityResult: requestCode: " + requestCode + "resultCode: " + resultCode);
        if (data != null) {
            Debug.a(TAG, data.toString());
        }
        // Both picture branches show the dialog first; postImageData closes it after the data
        // reaches the page.
        switch (requestCode) {
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        showDialog();
                        Uri uri = data.getData();
                        // The album may return either a content URI or a plain path extra; the URI
                        // is preferred.
                        if (uri != null) {
                            //返回一个图片URI
                            filePath = com.renvozo.library.util.file.UriUtils.getPath(
                                    BaseApplication
                                            .getApplication(),
                                    uri);
                        } else {
                            //返回一个图片路径
                            filePath = data.getStringExtra(
                                    "key_take_photo_in_album_result_path");
                        }
                        Debug.a(TAG, "pick image from album: filePath: " + filePath);
                        // Returns the width and height scaled to fit the save limits; the image
                        // data reports these and buildImageData uses them to choose the decode
                        // size.
                        int[] wh = com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper.calculateScaledSize(DisplayConfig.maxSaveWidth, DisplayConfig.maxSaveHeight, filePath);
                        Debug.a(TAG, "width: " + wh[0] + "height: " + wh[1]);
                        postImageData(webView, filePath, wh[0], wh[1]);
                    }
                }
                break;
            case 502:
                if (resultCode == Activity.RESULT_OK) {
                    showDialog();
                    // The camera writes to this fixed cache file, so its path is rebuilt here
                    // instead of being read from data.
                    filePath = BaseApplication.getApplication().getExternalCacheDir() + "/mtxx_album_take_photo_temp.jpg";
                    int[] wh = com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper.calculateScaledSize(DisplayConfig.maxSaveWidth, DisplayConfig.maxSaveHeight, filePath);
                    Debug.a(TAG, "width: " + wh[0] + "height: " + wh[1]);
                    postImageData(webView, filePath, wh[0], wh[1]);
                }
                break;
            default:
                break;
        }

        // Every result, including unhandled request codes, is also forwarded to the web view for
        // its own requests.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is checked first, then the parent fragment; with neither implementing
        // the listener, attaching fails with ClassCastException.
        if (context instanceof ExtendedCommandScriptListener) {
            listener = (ExtendedCommandScriptListener) context;
        } else {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null
                    && parentFragment instanceof ExtendedCommandScriptListener) {
                listener = (ExtendedCommandScriptListener) parentFragment;
            } else {
                throw new ClassCastException(context.toString()
                        + " must implement OnMTCommandScriptExpandListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_h5, container,
                false);
        initWebView(view, savedInstanceState);
        return view;
    }


    /**
     * destroy webView
     */
    @Override
    public void onDestroy() {
        // 与网页的解绑
        if (webView != null) {
            // Detaches the web view from its parent before destroying it.
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            // Clearing the field makes later lifecycle callbacks skip the destroyed view.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onExecuteUnKnownScheme(CommonWebView commonWebView,
            Uri uri) {
        Debug.a(TAG, "onExecuteUnKnownScheme " + uri);
        // Returns false for every unknown scheme; it is only logged here.
        return false;
    }

    @Override
    public boolean onInterruptDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        // Returning false does not intercept any download.
        return false;
    }

    @Override
    public boolean onInterruptExecuteScript(CommonWebView commonWebView,
            Uri uri) {
        String methodName = uri.getHost();
        if (methodName != null) {
            switch (methodName) {
                case "openCamera":
                    String handler = uri
                            .getQueryParameter("handler");
                    if (!TextUtils.isEmpty(handler)) {
                        this.handler = handler;
                    }
                    openCameraFromJs();
                    // True marks the command as handled here; other names fall through to false.
                    return true;
                case "openPhotoLibrary":
                    String handler1 = uri
                            .getQueryParameter("handler");
                    if (!TextUtils.isEmpty(handler1)) {
                        this.handler = handler1;
                    }
                    openAlbumFromJs();
                    return true;
                default:
            }
        }
        return false;
    }

    @Override
    public boolean onInterruptInitJavaScript(CommonWebView commonWebView) {
        return false;
    }

    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
        Debug.a(TAG, "onPageError " + errorCode + " " + description + " " + failingUrl);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Debug.a(TAG, "onPageStarted " + url);
    }

    @Override
    public void onPageSuccess(WebView webView, String url) {
        Debug.a(TAG, "onPageSuccess " + url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the web view with the fragment, paired with the resume below.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
