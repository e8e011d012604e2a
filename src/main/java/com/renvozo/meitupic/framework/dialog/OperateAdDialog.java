/*
 * Shows a web page in a dialog. The constructor inflates the layout, wires the web view, progress
 * bar and close button, and starts loading the URL from OperateAdData, but the dialog first
 * appears only when the page reports success or error. Script calls from the page go through
 * webViewListener, which may notify the OnCloseListener, log analytics, dismiss the dialog and
 * hand the uri to CommandDispatcher. The owning screen forwards pause, resume, activity results
 * and back presses, and calls releaseWebView when done; after that, those forwarding methods do
 * nothing.
 */
package com.renvozo.meitupic.framework.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import com.renvozo.analytics.EventLogger;
import com.renvozo.framework.R;
import com.renvozo.library.uxkit.util.animation.AnimationUtils2;
import com.renvozo.meitupic.framework.web.MTCommonWebView;
import com.renvozo.meitupic.framework.web.delegate.ExtendedCommandScriptListener;
import com.renvozo.meitupic.framework.web.router.CommandDispatcher;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.analytics.SourceUriHelper;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.DownloadApkListener;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.SimpleCommonWebViewListener;
import com.tencent.smtt.sdk.WebView;

public class OperateAdDialog extends Dialog {

	/**
	 * One listener serves the embedded page; its callbacks read operateId, closeListener,
	 * contentView and firstShow from the enclosing dialog.
	 */
	private CommonWebViewListener webViewListener = new SimpleCommonWebViewListener() {

		@Override
		public boolean onInterruptDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			return super.onInterruptDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
		}

		@Override
        public boolean onInterruptExecuteScript(CommonWebView commonWebView,
                                             android.net.Uri uri) {
            // For non-meiyin uris, an empty host or a host outside the list below leaves this
            // false and the dialog open; otherwise the result is whatever CommandDispatcher
            // returns.
            boolean result = false;
            // Once operateId is positive, any script call counts as a confirm: the close listener
            // runs and the confirm event is logged before the uri is examined, so this also
            // happens for uris that are then refused.
            if(operateId > 0) {
                if(closeListener != null) {
                    closeListener.onClose();
                }
                EventLogger.logEvent(AnalyticsConfig.OPERATE_DIALOG_CONFIRM,"运营弹窗确定", String.valueOf(operateId));
            }
            // Uris with this scheme skip the host check and are dispatched unchanged.
            if(uri.getScheme().equals("meiyin")){
                // The dialog is dismissed before dispatch, so it is gone whether or not the
                // dispatcher accepts the uri.
                dismiss();
                result = CommandDispatcher.dispatch(getOwnerActivity(), commonWebView, uri);
            }else{
                String host = uri.getHost();
                if(!TextUtils.isEmpty(host)) {
                    Uri uri2;
                    switch (host) {
                        case "redirectModular":
                        case "meihua":
                        case "meirong":
                        case "puzzle":
                        case "camera":
                        case "link":
                        case "webview":
                        case "materialcenter":
                        case "AutoBeauty":
                        case "sketchselfie":
                        case "community":
                            // These hosts get a source marker added through SourceUriHelper before
                            // dispatch, while memberCenter is passed through as is.
                            uri2 = SourceUriHelper.appendSource(uri,
                                    8);
                            break;
                        case "memberCenter":
                            uri2 = uri;
                            break;
                        // Unknown hosts return false without dismissing the dialog.
                        default:
                            return false;
                    }
                    dismiss();
                    result = CommandDispatcher.dispatch(getOwnerActivity(), commonWebView, uri2);
                    return result;
                }
            }
            return result;
        }

		@Override
		public void onPageError(WebView webView, int errorCode,
				String description, String failingUrl) {
			super.onPageError(webView, errorCode, description, failingUrl);
			// Only the first page result, error or success, reveals the dialog and plays the show
			// animation, so a failed load still shows the dialog.
			if (firstShow) {
				firstShow = false;
				if(!isShowing()){
                    show();
                }
                AnimationUtils2.startAnimation(contentView,
						R.anim.operate_ad_dialog_anim_show,
						2, null);
			}
		}

		@Override
		public void onPageSuccess(WebView webView, String url) {
			super.onPageSuccess(webView, url);
			// This is the same one-time reveal as in onPageError; the isShowing check avoids a
			// second show when the caller already showed the dialog.
			if (firstShow) {
				firstShow = false;
				if(!isShowing()){
					show();
				}
                AnimationUtils2.startAnimation(contentView,
						R.anim.operate_ad_dialog_anim_show,
						2, null);
			}
		}
	};

	private View contentView;
	private MTCommonWebView webView;
	private ProgressBar progressBar;
	/**
	 * Copied from OperateAdData; it decides whether the close button, back press and download
	 * start may close the dialog.
	 */
	private boolean cancelable = true;
    /**
     * Confirm and cancel events are logged only when this id is positive.
     */
    private int operateId;
	/**是否是首次出现*/
	private boolean firstShow = true;
	private OnCloseListener closeListener;

	public OperateAdDialog(Activity activity,
						   OperateAdData operateAdData) {
		// Settings are read from operateAdData once here, so later changes to that object have no
		// effect; setContentView runs before loadUrl starts the page.
		super(activity,R.style.OperateAdDialog);
		setOwnerActivity(activity);
		operateId = operateAdData.operateId;
		cancelable = operateAdData.cancelable;
		contentView = View.inflate(activity,
				R.layout.uxkit_dialog__common_webview_dialog_layout, null);
		View bt2 = contentView.findViewById(R.id.dialog_operate__close);
		// A non-cancelable ad hides its close button; a cancelable one calls cancel, which fires
		// the cancel listener below and logs the cancel event.
		if (operateAdData.cancelable) {
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		} else {
			bt2.setVisibility(View.GONE);
		}
		progressBar = (ProgressBar) contentView
				.findViewById(R.id.dialog_operate_progressbar);
		webView = (MTCommonWebView) contentView
				.findViewById(R.id.dialog_operate_webview);
		webView.setIsUpdate(operateAdData.update);
		webView.setDownloadPackageName(operateAdData.downloadPackageName);
		// The activity receives extended script commands only if it implements
		// ExtendedCommandScriptListener.
		if (activity instanceof ExtendedCommandScriptListener) {
			webView.setMTCommonCommandScriptListener((ExtendedCommandScriptListener) activity);
		}
		webView.setCommonWebViewListener(webViewListener);
		webView.setWebChromeClient(new CommonWebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				// At 100 the bar is hidden with INVISIBLE, keeping its space in the layout; any
				// lower value shows it again and sets the progress, so 40 shows the bar at 40.
				if (newProgress == 100) {
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.INVISIBLE);
					}
				} else {
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(webView, newProgress);
			}
		});
		setContentView(contentView);
		webView.loadUrl(operateAdData.url);
		// Touching outside does not close the dialog, even when cancelable is true.
		setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(operateId > 0) {
                    EventLogger.logEvent(AnalyticsConfig.OPERATE_DIALOG_CANCEL,"运营弹窗取消", String.valueOf(operateId));
                }
            }
        });
	}

	/**
	 * Forwards the pause to the web view; does nothing after releaseWebView.
	 */
	public void pause() {
		if (webView != null) {
			webView.onPause();
		}
	}

	/**
	 * Hands activity results to the web view; this is a no-op once the web view is released.
	 */
	public void forwardActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (webView != null) {
			webView.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setCloseListener(OnCloseListener listener){
		this.closeListener = listener;
	}

	/**
	 * Takes effect only while the web view exists. When a download starts, the listener runs first
	 * if non-null, then a cancelable dialog is dismissed while a non-cancelable one stays open.
	 */
	public void setDownloadStartListener(final DownloadStartListener listener){
		if(webView != null){
			webView.setDownloadApkListener(new DownloadApkListener() {
				@Override
				public void onDownloadStart(String url, String useragent) {
					if(listener != null){
						listener.onDownloadStarted();
					}
					if(cancelable){
						dismiss();
					}
				}
			});
		}
	}

	public void resume() {
		if (webView != null) {
			webView.onResume();
		}
	}

	/**
	 * Detaches the web view from its parent, destroys it and nulls the field, after which pause,
	 * resume, forwardActivityResult and setDownloadStartListener do nothing and back handling
	 * takes the no-history path.
	 */
	public void releaseWebView() {
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Returns true only when the page stepped back in its history. Otherwise a showing, cancelable
	 * dialog is dismissed rather than cancelled, so no cancel event is logged, and false is
	 * returned even then.
	 */
	public boolean handleBackPressed() {
		if (webView == null || !webView.canGoBack()) {
            if (isShowing() && cancelable) {
                dismiss();
            }
        } else {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Keeps a page load that finishes after dismissal from reopening the dialog through the
		// first-show path.
		firstShow = false;
	}

	/**
	 * This holder is read once by the constructor; cancelable defaults to true, and operateId must
	 * be positive for analytics to be logged.
	 */
	public static class OperateAdData {
		public String title;
		public String url;
		public boolean cancelable = true;
		public boolean update;
		public String downloadPackageName;
		public int operateId;
	}

	public interface DownloadStartListener{
		void onDownloadStarted();
	}


	public interface DownloadProgressListener {
		void onProgress(long progress,long total);
		boolean shouldInterrupt(long progress);
	}

	public interface OnCloseListener {
		void onClose();
	}
}
