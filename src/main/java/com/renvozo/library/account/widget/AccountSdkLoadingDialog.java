/*
 * Small centred loading dialog produced by its Builder. create inflates the loading layout into a
 * fixed 153 by 101 dip window. The overridden show and dismiss act only when the dialog is not
 * already in the requested state, and they swallow any error.
 */
package com.renvozo.library.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.util.display.DensityUtils;

/**
 * 加载中dialog
 */
public class AccountSdkLoadingDialog extends Dialog {
    public AccountSdkLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        // The isShowing guard turns repeated dismiss calls into no-ops, and any Throwable is
        // printed rather than passed to the caller.
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            // Likewise, showing an already visible dialog does nothing, and failures are only
            // printed.
            if (!isShowing()) {
                super.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private Context context;
        /**
         * The back key cancels by default; touching outside does not, because
         * canceledOnTouchOutside starts as false.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public AccountSdkLoadingDialog.Builder setCanceledOnTouchOutside(
                boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public AccountSdkLoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // 实例化dialog
            final AccountSdkLoadingDialog dialog = new AccountSdkLoadingDialog(context,
                    AccountResources.Style.accountsdk_dialog);
            // Cancel options are copied into the dialog once here, so setters called on the
            // builder after create have no effect on that dialog.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.setContentView(
                    inflater.inflate(AccountResources.Layout.accountsdk_loading_layout, null));
            // Window attributes are edited after setContentView and written back with
            // setAttributes; both sizes pass through DensityUtils.dip2px.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // 背景不变暗
            layoutParams.dimAmount = 0f;
            layoutParams.width = DensityUtils.dip2px(153);
            layoutParams.height = DensityUtils.dip2px(101);
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // The dim flag is set, but dimAmount above is 0.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            return dialog;
        }

        public AccountSdkLoadingDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}
