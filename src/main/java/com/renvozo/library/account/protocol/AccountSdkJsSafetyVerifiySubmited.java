/*
 * Reports a submitted safety verification by posting an ActivityStringEvent with the activity and
 * a type string. Unlike the verified handler, it leaves the activity open.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.ActivityStringEvent;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

public class AccountSdkJsSafetyVerifiySubmited extends BaseJsHandler {

	public static class Model implements UnProguard {
		public String type;
	}

	private void postSubmitted(Activity activity, String type) {
		EventBus.getDefault().post(new ActivityStringEvent(activity, type));
	}

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public boolean handle(Uri uri, final Activity activity, CommonWebView webView) {
		boolean hasHandlerCode = false;
		final ParamsScript script = new ParamsScript(activity, webView, uri);
		if (script.hasHandlerCode()) {
			hasHandlerCode = true;
		}

		if (hasHandlerCode) {
			// Reuses AccountSdkJsSafetyVerified.Model, whose single type field matches this reply.
			script.runRequest(script.new MTScriptParamsCallback<AccountSdkJsSafetyVerified.Model>(AccountSdkJsSafetyVerified.Model.class) {
				@Override
				protected void onReceiveValue(AccountSdkJsSafetyVerified.Model model) {
					// A null model means the reply did not parse, so no event is posted on this
					// path.
					if (model == null)
						return;

					postSubmitted(activity, model.type);
				}
			});
		}else{
			// Without a handler code the type comes from the URL and is null when absent; the
			// event is still posted.
			postSubmitted(activity,getQueryParam(uri, "type"));
		}
		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
