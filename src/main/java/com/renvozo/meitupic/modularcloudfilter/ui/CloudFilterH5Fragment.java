/*
 * Shows the cloud-filter web page inside a fragment. On setup it reads the page address and
 * startup data from the host activity's intent, attaches this fragment and a script listener to
 * the inherited webView, and loads the page. Commands from the page arrive as URIs in
 * onInterruptExecuteScript; known hosts are handled here, and every other host falls through to
 * the web view. Back presses and activity results are passed to the web view as well.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

public class CloudFilterH5Fragment extends AbsCloudFilterFragment implements CommonWebViewListener{


    /**
     * Only hides the soft keyboard, after a delay, and only when the host is a
     * CloudFilterResultActivity. The instanceof check alone would already reject null.
     */
    private void finishWithResult() {
        AbsWebviewH5Activity commonWebViewActivity = getHostActivity();
        if (commonWebViewActivity != null && commonWebViewActivity instanceof CloudFilterResultActivity) {
            ((CloudFilterResultActivity) commonWebViewActivity).hideSoftInputDelayed();
        }
    }

    @Override
    protected void initContentView(View content, Bundle savedInstanceState) {
        // If the intent is missing, all four values stay null and request is still called with
        // them.
        String url = null;
        String dir = null;
        String relativePath = null;
        String paramData = null;
        Intent intent = this.getActivity().getIntent();
        if (intent != null) {
            url = intent.getStringExtra("EXTRA_ONLINE_HTML_FILE");
            // An online URL takes priority. The local package extras are read only when that URL
            // is empty.
            if (TextUtils.isEmpty(url)) {
                dir = intent.getStringExtra("EXTRA_LOCAL_MODULAR");
                relativePath = intent.getStringExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH");
                String androidUrl = intent.getStringExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH");
                androidUrl = MTCommandWebH5Utils.getAbsoluteIndexPath(dir, androidUrl);
                // finish() does not stop this method, so execution continues to request with url
                // still null.
                if (TextUtils.isEmpty(androidUrl)) {
                    this.getActivity().finish();
                } else {
                    // Turns the resolved local path into a file: URI string that the web view can
                    // load.
                    url = Uri.fromFile(new File(androidUrl)).toString();
                }
            }
            paramData = intent.getStringExtra("EXTRA_DATA");
        }
        registerForContextMenu(webView);
        webView.setCommonWebViewListener(this);
        webView.setMTCommonCommandScriptListener(scriptListener);
        // Load failures are never shown as an error page, only logged in onPageError.
        webView.setIsNeedShowErrorPage(false);
        webView.setIsCanSaveImageOnLongPress(false);
        webView.request(url, dir, relativePath, paramData);
    }

    /**
     * Returns true when a web history step consumed the back action. False tells the caller to
     * handle it, including when no web view exists.
     */
    public boolean createWebView() {
        if (webView == null || !webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            // Forwarded after super so the web view can deliver results for requests that the page
            // started.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onInterruptDownloadStart(String s, String s1, String s2, String s3, long l) {
        return false;
    }

    @Override
    public boolean onInterruptExecuteScript(CommonWebView webView, Uri uri) {
        String host = uri.getHost();
        // The guard is required because a switch on a null String throws NullPointerException.
        if (host == null) {
            return false;
        }
        switch (host) {
            case "goBack": {
                finishWithResult();
                return true; //自己处理返回逻辑
            }
            case "goHome": {
                goHome();
                return true;
            }
            // Returns true even when the host activity is gone, so the command is consumed without
            // effect.
            case "awakenCamera": {
                Activity activity = getHostActivity();
                if (activity == null) {
                    return true;
                }
                CameraIntentExtra extra = new CameraIntentExtra();
                Intent newIntent = new Intent();
                newIntent.setAction("com.renvozo.mtxx.action.image_capture");
                newIntent.putExtra("CameraIntentExtra", extra);
                newIntent.putExtra("key_take_photo_in_cloud_filter", true);
                // Together these flags reuse an existing camera activity in the task and clear any
                // activities above it, instead of stacking a new one.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                activity.overridePendingTransition(0, 0);
                return true;
            }

            // Unrecognised hosts return false, so the web view processes them itself.
            default:
                return false;

        }
    }

    @Override
    public boolean onInterruptInitJavaScript(CommonWebView commonWebView) {
        return false;
    }

    @Override
    public void onPageError(WebView webView, int i, String s, String failUrl) {
        CloudFilterLogger.log("载入页面失败 "+failUrl);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

    }

    @Override
    public void onPageSuccess(WebView webView, String s) {

    }

    @Override
    public boolean onExecuteUnKnownScheme(CommonWebView commonWebView, Uri uri) {
        return false;
    }
}
