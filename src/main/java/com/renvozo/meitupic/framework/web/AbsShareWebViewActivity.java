package com.renvozo.meitupic.framework.web;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renvozo.MTActivity;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.framework.share.ShareDialog2;
import com.renvozo.meitupic.framework.web.delegate.ExtendedCommandScriptListener;
import com.renvozo.meitupic.intent.ActivityChecker;
import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A screen with web pages: it carries out what the pages ask through their command scripts
 * (requests, downloads, the camera, new web screens, sharing).
 */
public abstract class AbsShareWebViewActivity extends MTActivity implements ExtendedCommandScriptListener {
    private static final OkHttpClient client = new OkHttpClient();

    private static String call(Request.Builder request, Map<String, String> headers, NetworkConfig config) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        OkHttpClient http = config != null && config.timeout > 0
                ? client.newBuilder().callTimeout(config.timeout, TimeUnit.MILLISECONDS).build() : client;
        try (Response response = http.newCall(request.build()).execute()) {
            return response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            Debug.w("AbsShareWebViewActivity", e);
            return null;
        }
    }

    @Override
    public String onDoHttpGetSyncRequest(Context context, String url, HashMap<String, String> headers, NetworkConfig networkConfig) {
        return call(new Request.Builder().url(url).get(), headers, networkConfig);
    }

    @Override
    public String onDoHttpPostSyncRequest(Context context, String url, HashMap<String, String> formParams,
                                          HashMap<String, String> headers, NetworkConfig networkConfig) {
        FormBody.Builder form = new FormBody.Builder();
        if (formParams != null) {
            for (Map.Entry<String, String> param : formParams.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return call(new Request.Builder().url(url).post(form.build()), headers, networkConfig);
    }

    @Override
    public void onDownloadFile(Context context, final String url, final String toPath, final DownloadCallback callback) {
        if (!MTCommandWebH5Utils.isInH5Folder(toPath)) {
            callback.onError();
            return;
        }
        new Thread(() -> {
            boolean ok = false;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(new File(toPath))) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    ok = true;
                }
            } catch (IOException | IllegalArgumentException e) {
                Debug.w("AbsShareWebViewActivity", e);
            }
            final boolean success = ok;
            runOnUiThread(() -> {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            });
        }, "web-download").start();
    }

    @Override
    public boolean onOpenCamera(Context context, String callback) {
        if (!ActivityChecker.canHandleIntent("com.renvozo.mtxx.action.image_capture")) {
            return false;
        }
        startActivity(new Intent("com.renvozo.mtxx.action.image_capture"));
        return true;
    }

    @Override
    public void onOpenWebViewActivity(Context context, boolean isHideNavigationBar, String url, String title,
                                      OpenWebViewConfig openWebViewConfig) {
        Intent intent = new Intent(context, WebviewH5Activity.class);
        intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
        intent.putExtra("tag_key_should_show_top_menu", !isHideNavigationBar);
        intent.putExtra("extra_title", title);
        context.startActivity(intent);
    }

    @Override
    public void onRequestProxyShowError(Context context, WebView webView, String errorMsg) {
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWebViewBouncesEnableChanged(Context context, boolean isBounces) {
    }

    @Override
    public void onWebViewLoadingStateChanged(Context context, boolean isLoading) {
    }

    @Override
    public void onWebViewLogEvent(Context context, String eventId, HashMap<String, String> params) {
        Debug.d("WebViewLogEvent", eventId + " " + params);
    }

    @Override
    public void onWebViewShare(Context context, String title, String content, String imageUrl, String url, ShareCallback callback) {
        ShareDialog2.create(this, false, imageUrl, 1, title, content, url, 0, null).show();
    }

    @Override
    public void onWebViewSharePhoto(Context context, String title, String imagePath, int type, ShareCallback callback) {
        ShareDialog2.create(this, false, imagePath, type, title, null, null, 0, null).show();
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
    }

    @Override
    public void onLoadingUrl(String url) {
    }
}
