/*
 * Handles a page's request to wipe stored account tokens. With a live activity it clears the
 * TokenStore and then posts an ActivityEvent for that activity on the default EventBus; a null
 * activity returns false before anything is cleared.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.ActivityEvent;
import com.renvozo.library.account.util.TokenStore;
import com.renvozo.webview.core.CommonWebView;

import org.greenrobot.eventbus.EventBus;

public class AccountClearHandler extends BaseJsHandler {

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public boolean handle(Uri uri,Activity activity, CommonWebView webView) {
		if (activity == null)
			return false;

		TokenStore.clearAll();

		EventBus.getDefault().post(new ActivityEvent(activity));

		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
