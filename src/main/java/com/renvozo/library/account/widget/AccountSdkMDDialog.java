/*
 * Prompt dialog with one confirm button that closes it. It extends AccountSdkCompatDialog, so its
 * content gets 87.5% of the screen width and a wrapped height.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renvozo.library.account.AccountResources;

/**
 * 提示框
 */
public class AccountSdkMDDialog extends AccountSdkCompatDialog {
    public AccountSdkMDDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Both options default to true and the builder has no setters for them, so every dialog it
         * creates can be cancelled by the back key and by an outside touch.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public AccountSdkMDDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // 实例化dialog
            final AccountSdkMDDialog dialog = new AccountSdkMDDialog(context,
                    AccountResources.Style.AccountMDDialog_Compat_Alert);
            // Inflated with a null parent, so the layout root's own size is dropped; the
            // setContentView call below supplies width and height instead.
            View layout = inflater
                    .inflate(AccountResources.Layout.accountsdk_dialog_common_layout, null);
            // 确定btn
            layout.findViewById(AccountResources.Id.account_dialog_confirm_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Goes through AccountSdkCompatDialog.dismiss, so a dialog put into
                            // the suppressed state with setShowing(true) stays open on this click.
                            dialog.dismiss();
                        }
                    });
            // 设置是否可用后退键取消
            dialog.setCancelable(cancelable);
            // 设置touch事件
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
