/*
 * Reacts to a close request only inside AccountSdkWebViewTransActivity. It calls showWebViewSafely
 * on that activity and then posts a PlainEvent; for any other activity or a null one it does
 * nothing but still returns true.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.activity.AccountSdkWebViewTransActivity;
import com.renvozo.library.account.event.PlainEvent;
import com.renvozo.webview.core.CommonWebView;

import org.greenrobot.eventbus.EventBus;

public class WebViewTransCloseHandler extends BaseJsHandler {

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
		// The cast below relies on this check.
		if (activity != null && activity instanceof AccountSdkWebViewTransActivity) {
			AccountSdkWebViewTransActivity transActivity = (AccountSdkWebViewTransActivity) activity;
			transActivity.showWebViewSafely();
			EventBus.getDefault().post(new PlainEvent());
		}
		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
