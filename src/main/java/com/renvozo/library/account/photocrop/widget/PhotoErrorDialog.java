/*
 * Builds the dialog shown when a photo cannot be loaded: a themed dialog holding an inflated error
 * layout whose confirm button dismisses it. Builder.create does all the setup. The dialog can be
 * cancelled by the back key or an outside touch, since Builder offers no setters and both flags
 * stay true.
 */
package com.renvozo.library.account.photocrop.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.widget.AccountSdkCompatDialog;

public class PhotoErrorDialog extends AccountSdkCompatDialog {

    public PhotoErrorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;

        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public PhotoErrorDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PhotoErrorDialog dialog = new PhotoErrorDialog(context, AccountResources.Style.AccountMDDialog_Compat_Alert);
            View layout = inflater.inflate(AccountResources.Layout.accountsdk_dialog_photo_error, null);
            // Confirm only dismisses the dialog; callers react through a dismiss listener, as the
            // crop activity does when it finishes itself.
            layout.findViewById(AccountResources.Id.account_dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
