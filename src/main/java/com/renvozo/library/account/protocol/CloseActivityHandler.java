/*
 * Closes the hosting activity when the page asks, ignoring a null activity and always reporting
 * the URL as handled.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

public class CloseActivityHandler extends BaseJsHandler {

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
		if (activity != null) {
			activity.finish();
		}

		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
