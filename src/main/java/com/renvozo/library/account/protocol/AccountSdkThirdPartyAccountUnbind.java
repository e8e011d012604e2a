/*
 * Handles the page's report that a third-party account was unbound. It reads uid and type from the
 * page's JSON reply, removes the matching entry from the saved user history, and posts an
 * ActivityLabelEvent with the activity and platform.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.event.ActivityLabelEvent;
import com.renvozo.library.account.util.AccountPrefs;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSdkThirdPartyAccountUnbind extends BaseJsHandler {

	/**
	 * Empty because notify is overridden to parse the raw JSON.
	 */
	public static class Model implements UnProguard {
	}

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public boolean handle(Uri uri, final Activity activity, CommonWebView webView) {
		final ParamsScript script = new ParamsScript(activity, webView, uri);
		script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
			@Override
			public void onReceiveValue(Model model) {

			}

			@Override
			protected void notify(String value) {
				AccountSdkLog.debug("unbind platform message:" + value);

				// Missing uid or type become empty strings through optString, and the removal
				// still runs with them. Only a reply that is not a JSON object skips both the
				// removal and the event.
				try {
					JSONObject json = new JSONObject(value);
					AccountSdkUserHistoryBean removeBean = new AccountSdkUserHistoryBean();
					removeBean.setUid(json.optString("uid"));
					String platform = json.optString("type");
					removeBean.setPlatform(platform);

					// Removal runs first, so the entry is already gone from history when the event
					// is posted.
					AccountPrefs.removeUserHistory(removeBean);

					EventBus.getDefault().post(new ActivityLabelEvent(activity, platform));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
