/*
 * Builds and immediately shows a CommonDialog from PushData, choosing the layout by the number of
 * button texts. No texts give a plain OK button, one text gives a single button that notifies
 * onDismiss, and two give confirm and cancel buttons, where confirm opens pushData.url according
 * to openType. A shared timestamp throttles button clicks across every dialog made here.
 */
package com.renvozo.meitupic.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.framework.R;
import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.pushagent.bean.PushData;

public class PushDialogFactory {
    private static String logTag = "push";
    /**
     * Holds the time of the last button click seen by isDoubleClick; it is shared by all dialogs
     * and read under the class lock.
     */
    private static long lastClickTime;

    /**
     * createDialog accepts a null callback and checks for it before each call.
     */
    public interface PushDialogCallback{
        /**
         * 点击确定
         */
        void onConfirm();

        /**
         * dialog消失回调
         */
        void onDismiss();
    }
    
    /**
     * 空的PushDialogCallback的实现类
     *
     */
	public static class EmptyDialogCallback implements PushDialogCallback {
		@Override
		public void onConfirm() {
		}

		@Override
		public void onDismiss() {
		}
	}

    // 展示dialog 
    // 点击dialog 执行动作
    public static Dialog createDialog(final Context context, final PushData pushData, final PushDialogCallback callback) {
        // Returns the shown dialog, or null when pushData is null or has more than two button
        // texts; in those cases nothing is shown.
        Dialog dia = null;
        if (pushData == null) {
            Debug.error("when create PushDialog, pushData is empty!");
            return (CommonDialog) dia;
        }
        
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(context);
        builder.setTitle(pushData.title);
        builder.setMessage(pushData.content);
        
        // The default OK button only dismisses and never calls the callback.
        if (pushData.button == null || pushData.button.size() <= 0) {
			Debug.log(logTag, "no btnText info~!");
			
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
						}
					});

			dia = builder.create();
			
		}else if (pushData.button.size() == 1) {
			builder.setPositiveButton(pushData.button.get(0),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Debug.log(logTag, "onclick single");
							// A second click within 600 ms is ignored, which keeps the dialog open
							// and stops the callback from firing twice.
							if (isDoubleClick()) {
								return;
							}

							dialog.dismiss();
							if (callback != null) {
								callback.onDismiss();
							}
						}
					});
			builder.setShowCloseButton(false);

			dia = builder.create();
			
		}else if(pushData.button.size() == 2){
			builder.setPositiveButton(pushData.button.get(0),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Debug.log(logTag, "onclick ok");
							if (isDoubleClick()) {
								return;
							}

							// onConfirm runs before the URL is opened, even if opening is then
							// refused for lack of network.
							if (callback != null) {
								callback.onConfirm();
							}

							if (!TextUtils.isEmpty(pushData.url)) {
								// openType 3 goes through the app market or web page, 1 uses the
								// built-in web page, 2 uses ACTION_VIEW only if something resolves
								// it, and any other value does the same.
								if (pushData.openType == 3) {
									// When offline with an http or https url, a toast is shown and
									// the click returns early without dismissing, so the dialog
									// stays open.
									if (!NetworkUtil.isNetworkAvailable(context)
											&& URLUtil.isNetworkUrl(pushData.url)) {
										// 网络不可用且是 网络url无法打开！
										try {
											ToastUtil
													.show(R.string.feedback_error_network);
										} catch (Exception e) {
											Debug.printException(e);
										}
										return;
									}

									// With the market setting on, an empty appName opens nothing;
									// otherwise the URL is opened as a web page with the default
									// market config.
									if (AppSettings.useAppMarket()) {
										// 应用市场打开
										if(!TextUtils.isEmpty(pushData.appName)){
											com.mt.market.util.MarketUtils.openAppDetail(context, pushData.appName);
										}
									} else {
										com.mt.market.util.MarketUtils
										.openWebPage(context,
												pushData.url,
												com.mt.market.util.MarketUtils.getDefaultConfig());
										
									}

								} else if (pushData.openType == 1) {
									// 内置网页打开
									if (!NetworkUtil.isNetworkAvailable(context)
											&& URLUtil.isNetworkUrl(pushData.url)) {
										// 网络不可用且是 网络url无法打开！
										try {
											ToastUtil
													.show(R.string.feedback_error_network);
										} catch (Exception e) {
											Debug.printException(e);
										}
										return;

									}

									Intent intent = new Intent(context,
											WebviewH5Activity.class);
									intent.putExtra(
											"EXTRA_ONLINE_HTML_FILE",
											pushData.url);
									context.startActivity(intent);
								} else if (pushData.openType == 2) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(pushData.url));
									if (intent.resolveActivity(context
											.getPackageManager()) != null) {
										context.startActivity(intent);
									}
								} else {
									Intent intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(pushData.url));
									// Starts only if some activity handles the uri.
									if (intent.resolveActivity(context
											.getPackageManager()) != null) {
										context.startActivity(intent);
									}
								}
							}

							// Reached on every openType path except the offline early returns.
							dialog.dismiss();
						}

						
					}).setNegativeButton(pushData.button.get(1),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses cancel rather than dismiss, so any cancel listener on the
							// dialog also fires, while the callback is not called.
							dialog.cancel();

						}
					});

			dia = builder.create();
		}
        
        // The dialog is shown here, so callers receive one that is already on screen.
        if (dia != null) {
			dia.show();

		} 
        return (CommonDialog)dia;
    }
    
    

    // 判断是否为600ms内的重复点击
    private static boolean isDoubleClick() {
        // Locks on the class so that concurrent calls read and write lastClickTime consistently.
        synchronized(PushDialogFactory.class) {
        
        	boolean ret = false;
        	// The stamp is updated even on a repeated click. Clicks at 1000, 1500 and 2050 ms give
        	// false, true, true, since each gap (500, then 550) is under 600. The very first call
        	// compares against 0 and returns false.
        	if (System.currentTimeMillis() - lastClickTime < 600) {
            	ret = true;
            }
        	lastClickTime = System.currentTimeMillis();
            
            return ret;
        }
    }
}
