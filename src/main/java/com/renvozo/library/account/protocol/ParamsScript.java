/*
 * Fetches a page's parameters by running a JavaScript call in the web view. It passes the string
 * result to a callback, which by default maps it to a model.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.JavascriptCallback;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.GsonHelper;
import com.renvozo.webview.utils.UnProguard;

import org.json.JSONObject;

public class ParamsScript extends MTScript {

	public ParamsScript(Activity activity, CommonWebView webView, Uri uri) {
		super(activity, webView, uri);
	}

	public <T extends UnProguard> void runRequest(final MTScriptParamsCallback<T> callback) {
		// The URL's handler name goes through JSONObject.quote, so quotes or backslashes in it
		// cannot break the script. The reply arrives asynchronously, after runRequest returns.
		webView.executeJavascript("MTJs.getParams(" + JSONObject.quote(getParam("handler")) + ")", new JavascriptCallback() {
			@Override
			public void onReceiveValue(String value) {
				callback.notify(value);
			}
		});
	}

	/**
	 * Receives the page's parameters: notify gets them as JSON and, unless overridden, hands them
	 * on as a model of class T (null when they do not parse).
	 */
	public abstract class MTScriptParamsCallback<T extends UnProguard> {
		/**
		 * Passed explicitly because T is erased at run time and Gson needs the concrete class.
		 */
		private final Class<T> modelClass;

		/**
		 * This is an inner class, so callers create it with script.new, which binds it to that
		 * ParamsScript.
		 */
		public MTScriptParamsCallback(Class<T> modelClass) {
			this.modelClass = modelClass;
		}

		protected abstract void onReceiveValue(T model);

		/**
		 * Override this to read the raw string, as handlers that need data outside a model do.
		 */
		protected void notify(String param) {
			onReceiveValue(GsonHelper.fromJsonNoException(param, modelClass));
		}
	}

	@Override
	public boolean isNeedProcessInterval() {
		return false;
	}

    @Override
    public boolean execute() {
        return true;
    }
}
