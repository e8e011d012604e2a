/*
 * The three overloads all end in the last one. The one-button form uses the platform's OK label
 * and passes null for the negative text and listener. Both shorter forms pass no cancel listener
 * and allow cancelling. The full form builds the dialog, attaches the cancel listener after
 * create, shows the dialog and returns it.
 */
package com.mt.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renvozo.library.uxkit.dialog.CommonDialog;

/**
 * Shows a {@link CommonDialog} with a title, a message and one or two buttons.
 */
public class DialogUtils {

    public static Dialog showDialog(Context context, String title, String message,
                                    DialogInterface.OnClickListener positiveListener) {
        // getString gives the platform's localized OK label.
        return showDialog(context, title, message, context.getString(android.R.string.ok), positiveListener,
                null, null, null, true);
    }

    public static Dialog showDialog(Context context, String title, String message,
                                    String positiveText, DialogInterface.OnClickListener positiveListener,
                                    String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener,
                null, true);
    }

    public static Dialog showDialog(Context context, String title, String message,
                                    String positiveText, DialogInterface.OnClickListener positiveListener,
                                    String negativeText, DialogInterface.OnClickListener negativeListener,
                                    DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(cancelable)
                .create();
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        // Returned already showing, so the caller may keep it and dismiss it later.
        return dialog;
    }
}
