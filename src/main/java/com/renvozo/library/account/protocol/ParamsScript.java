package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.UnProguard;

public class ParamsScript extends MTScript {

	public ParamsScript(Activity activity, CommonWebView webView, Uri uri) {
		super(activity, webView, uri);
	}

	/**
	 * This makes the params request callable from outside this class; the callback type must
	 * implement UnProguard.
	 */
	public <T extends UnProguard> void runRequest(final MTScriptParamsCallback<T> callback) {
		requestParams(callback);
	}

	@Override
	public boolean isNeedProcessInterval() {
		// Each call is processed without the interval handling.
		return false;
	}

    @Override
    public boolean execute() {
        // The params are fetched through runRequest, so execute does nothing itself and only
        // reports success.
        return true;
    }
}
