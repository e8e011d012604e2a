/*
 * Reports a completed safety verification. It takes a type from the page's parameters or from the
 * URL's type query, posts it as a TextEvent on the default EventBus, and then finishes the
 * activity.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.TextEvent;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

public class AccountSdkJsSafetyVerified extends BaseJsHandler {

	public static class Model implements UnProguard {
		public String type;
	}

	private void postVerified(final Activity activity, String type) {
		// The event goes out first and regardless of the activity; a null activity only skips the
		// finish.
		EventBus.getDefault().post(new TextEvent(type));
		if (activity != null){
			activity.finish();
		}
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
			script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
				@Override
				protected void onReceiveValue(Model model) {
					// An unparseable reply posts nothing and leaves the activity open.
					if (model == null)
						return;

					postVerified(activity, model.type);
				}
			});
		}else{
			postVerified(activity,getQueryParam(uri, "type"));
		}
		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
