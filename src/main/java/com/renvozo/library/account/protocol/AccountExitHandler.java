/*
 * On an exit request from the page, clears every stored token, tells any attached listener through
 * onShow, then posts an ActivityRefHolder carrying the activity on the default EventBus.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.ActivityRefHolder;
import com.renvozo.library.account.util.TokenStore;
import com.renvozo.webview.core.CommonWebView;

import org.greenrobot.eventbus.EventBus;

public class AccountExitHandler extends BaseJsHandler {

	@Override
	public void onPrepare(Uri uri) {

	}

	@Override
	public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
		TokenStore.clearAll();

		// The listener is held weakly, so it may be null here; the token wipe and the event happen
		// either way.
		JsHandlerListener listener = getListener();
		if (listener != null) {
			listener.onShow();
		}

		EventBus.getDefault().post(new ActivityRefHolder(activity));

		return true;
	}

	@Override
	public void onComplete(Uri uri) {

	}
}
