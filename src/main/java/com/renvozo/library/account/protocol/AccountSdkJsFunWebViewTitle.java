/*
 * Sets the host's title from the page. The text comes from the page's JavaScript parameters when a
 * handler code is present, or straight from the URL's text query parameter otherwise.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

public class AccountSdkJsFunWebViewTitle extends BaseJsHandler {

	private final String textKey = "text";

	public static class Model implements UnProguard {
		public String text;
	}

	private void showTitle(String text) {
		// Null or empty text is skipped, so the listener never receives an empty title.
		if (TextUtils.isEmpty(text))
			return;

		final JsHandlerListener listener = getListener();
		if (listener != null)
			listener.onTitleChanged(text);
	}

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
		ParamsScript script = new ParamsScript(activity, webView, uri);
		// With a handler code the title arrives asynchronously from the page; without one it is
		// applied within this call.
		if(script.hasHandlerCode()){
			script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
				@Override
				public void onReceiveValue(Model model) {
					if (model == null)
						return;

					showTitle(model.text);
				}
			});
		}else{
			showTitle(getQueryParam(uri, textKey));
		}
		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
