/*
 * Full-screen host for a WebViewFragment. launch puts the URL, page id and ad identifiers into an
 * intent, and onCreate copies them into the fragment's arguments, or finishes when the URL or page
 * id is null. Back presses do nothing by default; they go to a FinishCallback registered through
 * BackPressDelegate, which can call callSuperOnBackPressed for the framework behaviour. Activity
 * results and destruction are forwarded to the fragment, to the share image listener or else the
 * share callback handler, and to the web view activity callback when one is set.
 */
package com.renvozo.business.ads.meitu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.callback.ShareCallbackHandler;
import com.renvozo.business.ads.core.callback.marker.ExtraMarker;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.meitu.MtbAdSetting;
import com.renvozo.business.ads.meitu.MtbResources;
import com.renvozo.business.ads.meitu.callback.FinishCallback;
import com.renvozo.business.ads.meitu.callback.listener.ShareImageListener;
import com.renvozo.business.ads.meitu.ui.fragment.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * webView的容器activity
 */
public final class WebViewActivity extends Activity implements ExtraMarker, BackPressDelegate {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * While this is null, onBackPressed does nothing, so the back key has no effect until a
     * callback is set.
     */
    FinishCallback backPressCallback;

    private WebViewFragment webViewFragment;

    /**
     * Holds each instance from the end of its onCreate until its onDestroy.
     */
    private static List<WebViewActivity> sActivities = new ArrayList<>();

    /**
     * 跳转到webview页面的方法
     */
    public static void launch(Context context, String uri, String webviewPageId, String adPositionId, String ideaId, String eventId, String ad_id) {
        if (DEBUG) {
            LogUtils.debug("MtbWebViewActivity", "launchWebView");
        }
        // None of the arguments is checked here. onCreate later finishes if open_url or page_id is
        // null.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("open_url", uri);
        intent.putExtra("page_id", webviewPageId);
        intent.putExtra("ad_position_id", adPositionId);
        intent.putExtra("idea_id", ideaId);
        intent.putExtra("event_id", eventId);
        intent.putExtra("ad_id", ad_id);
        context.startActivity(intent);
    }

    /**
     * 直接调用父类的onBackPressed
     */
    @Override
    public void callSuperOnBackPressed() {
        if (DEBUG) {
            LogUtils.debug("MtbWebViewActivity", "superOnBackPressed");
        }
        // The framework back handling is wrapped so that a thrown exception is swallowed, and
        // printed only when logging is enabled.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    @Override
    public void setBackPressCallback(FinishCallback callback) {
        backPressCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (DEBUG) {
            LogUtils.debug("MtbWebViewActivity", "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        }
        // The fragment receives the result first, before the share and activity callbacks.
        if (webViewFragment != null) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
        }

        // The share image listener takes precedence: when it is set, the share callback handler
        // does not receive this result. The web view activity callback is called in either case.
        ShareImageListener shareImageListener = MtbAdSetting.getInstance().getShareImageListener();
        if (shareImageListener != null) {
            shareImageListener.onActivityResult(this, requestCode, resultCode, data);
        } else {
            ShareCallbackHandler shareCallbackHandler = MtbAdSetting.getInstance().getShareCallbackHandler();
            if (shareCallbackHandler != null) {
                shareCallbackHandler.onActivityResult(this, requestCode, resultCode, data);
            }
        }

        if (MtbAdSetting.getInstance().getWebViewActivityCallback() != null) {
            MtbAdSetting.getInstance().getWebViewActivityCallback().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (DEBUG) {
            LogUtils.debug("MtbWebViewActivity", "onBackPressed");
        }
        if (backPressCallback != null) {
            if (DEBUG) {
                LogUtils.debug("MtbWebViewActivity", "onBackPressed mOnBackPressedCallBack != null");
            }
            backPressCallback.onFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DEBUG) {
            LogUtils.debug("MtbWebViewActivity", "onCreate");
        }
        // Window features and flags are applied before super.onCreate and setContentView. The
        // feature request has to come before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Translucent navigation is added only on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        setContentView(MtbResources.layout.mtb_kit_webview_activity);
        String openUrl = getIntent().getStringExtra("open_url");
        String webviewPageId = getIntent().getStringExtra("page_id");
        // Both values only need to be non-null, so empty strings pass this check. The other
        // identifiers are copied even when null.
        if (openUrl != null && webviewPageId != null) {
            if (DEBUG) {
                LogUtils.info("MtbWebViewActivity", "webview activity页面的 openUrl : " + openUrl);
            }
            webViewFragment = new WebViewFragment();
            Bundle arguments = new Bundle();
            arguments.putString("page_id", webviewPageId);
            arguments.putString("ad_position_id", getIntent().getStringExtra("ad_position_id"));
            arguments.putString("idea_id", getIntent().getStringExtra("idea_id"));
            arguments.putString("event_id", getIntent().getStringExtra("event_id"));
            arguments.putString("ad_id", getIntent().getStringExtra("ad_id"));
            arguments.putString("open_url", openUrl);
            webViewFragment.setArguments(arguments);
            // The fragment replaces whatever is in the container; commit schedules the transaction
            // rather than running it immediately.
            getFragmentManager().beginTransaction().replace(MtbResources.id.mtb_webview_fragment, webViewFragment).commit();
        } else {
            if (DEBUG) {
                LogUtils.warn("MtbWebViewActivity", "uri或webviewPageId为空，不能跳转到webview页面");
            }
            // finish() does not return from this method, so the share handler and the
            // registrations below still run for a page that is closing.
            finish();
        }
        if (MtbAdSetting.getInstance().getShareCallbackHandler() != null) {
            MtbAdSetting.getInstance().getShareCallbackHandler().onCreate(this, getIntent());
        }
        sActivities.add(this);
        StartupAdClient.getInstance().registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            LogUtils.debug("MtbWebViewActivity", "onDestroy");
        }
        // The same precedence as in onActivityResult: the share callback handler is told only when
        // no share image listener is set.
        ShareImageListener shareImageListener = MtbAdSetting.getInstance().getShareImageListener();
        if (shareImageListener != null) {
            shareImageListener.onDestroy(this);
        } else {
            ShareCallbackHandler shareCallbackHandler = MtbAdSetting.getInstance().getShareCallbackHandler();
            if (shareCallbackHandler != null) {
                shareCallbackHandler.onDestroy(this);
            }
        }

        if (MtbAdSetting.getInstance().getWebViewActivityCallback() != null) {
            MtbAdSetting.getInstance().getWebViewActivityCallback().onDestroy(this);
        }

        // Removing an instance that is absent leaves the list unchanged.
        sActivities.remove(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the share callback handler receives new intents; the share image listener does not.
        if (MtbAdSetting.getInstance().getShareCallbackHandler() != null)
            MtbAdSetting.getInstance().getShareCallbackHandler().onNewIntent(this, intent);
    }
}
