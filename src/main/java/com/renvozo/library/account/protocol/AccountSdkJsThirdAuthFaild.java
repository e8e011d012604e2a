/*
 * Forwards a third-party authorization failure from the page as a ThirdAuthFailEvent carrying the
 * activity, type, numeric code and message. The values are read from the page's JSON parameters or
 * from URL query parameters.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.ThirdAuthFailEvent;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

public class AccountSdkJsThirdAuthFaild extends BaseJsHandler {

	public static class Model implements UnProguard {
		public String type;
		public String message;
		/**
		 * Gson leaves this at 0 when the JSON has no code, whereas the URL path falls back to -1.
		 */
		public int code;
	}

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
		boolean hasHandlerCode = false;
		final ParamsScript script = new ParamsScript(activity, webView, uri);
		if (script.hasHandlerCode()) {
			hasHandlerCode = true;
		}

		if (hasHandlerCode) {
			script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
				@Override
				public void onReceiveValue(Model model) {
					if (model == null)
						return;

					EventBus.getDefault().post(new ThirdAuthFailEvent(activity, model.type, model.code, model.message));
				}
			});
		}else{

			String type = getQueryParam(uri, "type");
			String message = getQueryParam(uri, "message");
			String codes = getQueryParam(uri, "code");
			// Default used when code is absent or not an integer. Integer.parseInt throws
			// NumberFormatException for both null and text such as "12a", so either leaves -1,
			// while "12" yields 12.
			int code = -1;
			try{
				code = Integer.parseInt(codes);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}

			EventBus.getDefault().post(new ThirdAuthFailEvent(activity, type, code, message));
		}

		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
