/*
 * Fetches the country, province and city the page reports and hands all three to the listener's
 * onRegionSelected once the asynchronous JavaScript reply arrives.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

public class AccountSdkJsFunSelectRegion extends BaseJsHandler {

	public static String handlerKey = "handler";
	/**
	 * Static and overwritten on each handle call, so it reflects only the last request's handler
	 * query parameter.
	 */
	public static String handlerValue;

	public static class Model implements UnProguard {
		public String country;
		public String province;
		public String city;
	}

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public boolean handle(final Uri uri, Activity activity, CommonWebView webView) {
		handlerValue = getQueryParam(uri, handlerKey);

		ParamsScript script = new ParamsScript(activity, webView, uri);
		script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
			@Override
			public void onReceiveValue(Model model) {
				// Unparseable replies become null and are ignored; single fields can still be null
				// when the JSON omits them.
				if (model == null)
					return;

				JsHandlerListener listener = getListener();
				if (listener != null)
					listener.onRegionSelected(model.country, model.province, model.city);
			}
		});

		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
