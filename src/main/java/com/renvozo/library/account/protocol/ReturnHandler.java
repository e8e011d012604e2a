/*
 * Lets the page ask the host to finish by calling the listener's onFinish, and does nothing if no
 * listener is attached.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

public class ReturnHandler extends BaseJsHandler {

	@Override
	public void onPrepare(Uri scheme) {

	}

	/**
	 * 处理scheme
	 */
	@Override
	public boolean handle(Uri scheme, Activity hostFragmentActivity, CommonWebView webView) {
		JsHandlerListener listener = getListener();
		if (listener != null) {
			listener.onFinish();
		}
		return true;
	}

	@Override
	public void onComplete(Uri scheme) {

	}
}
