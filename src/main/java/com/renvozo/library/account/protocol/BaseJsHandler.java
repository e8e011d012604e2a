/*
 * Base for handlers of page-triggered URLs. Subclasses implement onPrepare, handle and onComplete,
 * and share a null-safe query reader and a weakly held listener through which they report results
 * to the host.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

import java.lang.ref.WeakReference;

public abstract class BaseJsHandler {

	public interface JsHandlerListener {
		void onCountChanged(int count);
		void onSizeChanged(int size);

		void onTypeChanged(String type);

		void onDismiss();

		void onReset();

		void onItemSelected(int code);

		void onIndexSelected(int code);

		void onDateSelected(String date);

		void onRegionSelected(String country, String province, String city);

		void onShow();

		void onModeChanged(int year);

		void onTitleChanged(String text);

		void onFinish();
	}

	/**
	 * Weak, so a handler does not keep its host listener alive; callers must expect getListener to
	 * return null.
	 */
	protected WeakReference<JsHandlerListener> listener;

	public abstract void onPrepare(Uri uri);

	public abstract boolean handle(Uri uri, Activity activity, CommonWebView webView);

	public abstract void onComplete(Uri uri);

	protected String getQueryParam(Uri uri, String key) {
		// Returns null for a null uri, and also for a missing key through Uri.getQueryParameter;
		// values come back decoded.
		return uri == null ? null : uri.getQueryParameter(key);
	}

	public void setListener(JsHandlerListener listener) {
		this.listener = new WeakReference<>(listener);
	}

	public JsHandlerListener getListener() {
		return listener != null ? listener.get() : null;
	}

	/**
	 * Clears the referent but keeps the reference object, so getListener returns null until
	 * setListener is called again.
	 */
	public void clearListener() {
		if (listener != null)
			listener.clear();
	}
}
