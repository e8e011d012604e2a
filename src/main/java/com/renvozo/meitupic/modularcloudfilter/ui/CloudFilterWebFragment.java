/*
 * Hosts the cloud-filter H5 page in a CommonWebView and carries out the commands the page sends.
 * initContentView reads the host activity's intent extras, which
 * CloudFilterUtils.createIndexIntent and buildIntentFromUrl fill in, and chooses an online URL or
 * a local modular index page. It then registers this fragment and the script listener and loads
 * the page. After that the page drives navigation through URIs whose host names a command, handled
 * in onInterruptExecuteScript; some commands store page-supplied values in the static
 * CloudFilterConfig state. Activity results are passed on to the web view.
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
import com.renvozo.meitupic.framework.web.WebParamParser;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig;
import com.renvozo.meitupic.modularcloudfilter.model.CameraModel;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

public class CloudFilterWebFragment extends AbsCloudFilterFragment implements CommonWebViewListener {

    /**
     * Returning true consumes the command URI, and false lets the web view treat it normally,
     * which is also what happens when the URI has no host.
     */
    @Override
    public boolean onInterruptExecuteScript(CommonWebView webView, Uri uri) {
        if (uri.getHost() == null) {
            return false;
        }
        switch (uri.getHost()) {
            case "goHome":
                goHome();
                return true;
            case "goBack":
                exitResultActivity();
                return true;
            case "setConfig":
                // The category the page chose (CloudFilterConfig.parseConfig), kept for the album
                // and the processing page that follow.
                CloudFilterConfig.parseConfig(uri.getQueryParameter("config"));
                return true;
            case "awakenCamera":
                // The camera is launched only from the parse callback, but this case returns true
                // at once, so the URI counts as handled whatever the parse yields.
                webHelper.parse(uri, new WebParamParser.ParseCallback<CameraModel>(CameraModel.class) {
                    @Override
                    public void onModelParsed(CameraModel model) {
                        CloudFilterConfig.CloudFilterSettings.cameraTips = model.cameraTips;

                        // cameraTips is stored before this check, so it is kept even when there is
                        // no host activity and no camera is launched.
                        Activity activity = getHostActivity();
                        if (activity == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.renvozo.mtxx.action.image_capture");
                        intent.putExtra("CameraIntentExtra", new CameraIntentExtra());
                        intent.putExtra("key_take_photo_in_cloud_filter", true);
                        // SINGLE_TOP together with CLEAR_TOP brings an existing camera activity in
                        // the task to the front and closes the activities above it, instead of
                        // stacking a second copy. The zero transition below suppresses the switch
                        // animation.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                });
                return true;
            default:
                return false;

        }
    }

    @Override
    public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri uri) {
        return false;
    }

    /**
     * Downloads, unknown schemes and the JavaScript init step are not intercepted, so the web view
     * keeps its own handling for each.
     */
    @Override
    public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return false;
    }

    @Override
    public boolean onInterruptInitJavaScript(CommonWebView webView) {
        return false;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onPageSuccess(WebView webView, String url) {
    }

    /**
     * Failures are only logged, because initContentView turns off the built-in error page.
     */
    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
        CloudFilterLogger.log("载入页面失败 " + failingUrl);
    }

    /**
     * An online URL in EXTRA_ONLINE_HTML_FILE takes precedence. Only when it is empty is the local
     * modular index path resolved, and the host activity is finished if that path comes out empty.
     * EXTRA_DATA is read in both cases.
     */
    @Override
    protected void initContentView(View rootView, Bundle savedInstanceState) {
        String url = null;
        String localModular = null;
        String assetsRelativePath = null;
        String extraData = null;

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            url = intent.getStringExtra("EXTRA_ONLINE_HTML_FILE");
            if (TextUtils.isEmpty(url)) {
                localModular = intent.getStringExtra("EXTRA_LOCAL_MODULAR");
                assetsRelativePath = intent.getStringExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH");
                String relativeUrl = intent.getStringExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH");
                String indexPath = MTCommandWebH5Utils.getAbsoluteIndexPath(localModular, relativeUrl);
                if (TextUtils.isEmpty(indexPath)) {
                    getActivity().finish();
                } else {
                    url = Uri.fromFile(new File(indexPath)).toString();
                }
            }
            extraData = intent.getStringExtra("EXTRA_DATA");
        }

        // The listeners are attached before request so that callbacks from the first load already
        // reach this fragment.
        registerForContextMenu(webView);
        webView.setCommonWebViewListener(this);
        webView.setMTCommonCommandScriptListener(scriptListener);
        webView.setIsNeedShowErrorPage(false);
        webView.setIsCanSaveImageOnLongPress(false);
        webView.request(url, localModular, assetsRelativePath, extraData);
    }

    /**
     * The goBack command does nothing more than ask a CloudFilterResultActivity host to hide the
     * soft keyboard. Any other host activity gets no action.
     */
    private void exitResultActivity() {
        AbsWebviewH5Activity activity = getHostActivity();
        if (activity != null && activity instanceof CloudFilterResultActivity) {
            ((CloudFilterResultActivity) activity).hideSoftInputDelayed();
        }
    }

    /**
     * Steps back one page in the web history and returns true. It returns false when there is no
     * web view or no history to go back to.
     */
    public boolean goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every result is handed on to the web view after the fragment's own handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
