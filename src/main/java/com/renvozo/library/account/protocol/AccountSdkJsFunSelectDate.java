/*
 * Asks the page for the date the user picked and forwards it to the listener through
 * onDateSelected. The page's reply arrives later through the JavaScript callback, after handle has
 * already returned true.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

public class AccountSdkJsFunSelectDate extends BaseJsHandler {

	public static String handlerKey = "handler";
	/**
	 * Static, so it holds the handler query value of the most recent request across all instances;
	 * null when the URL has no handler parameter.
	 */
	public static String handlerValue;

	public static class Model implements UnProguard {
		public String date;
	}

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public boolean handle(final Uri uri, Activity activity, CommonWebView webView) {
		if (activity == null) {
			return false;
		}

		handlerValue = getQueryParam(uri, handlerKey);

		ParamsScript script = new ParamsScript(activity, webView, uri);
		script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {

			@Override
			public void onReceiveValue(Model model) {
				// A reply that cannot be parsed into a Model arrives as null and is dropped.
				if (model == null)
					return;

				final JsHandlerListener listener = getListener();
				if (listener != null)
					listener.onDateSelected(model.date);
			}
		});
		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
