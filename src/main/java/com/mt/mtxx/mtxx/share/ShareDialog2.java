/*
 * Wraps an AlertDialog whose OK button is rewired once it shows, so pressing OK only notifies the
 * listener. Any dismissal, including Cancel and back, also notifies it. The listener is read on
 * each event, so it may be set or replaced at any time.
 */
package com.mt.mtxx.mtxx.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renvozo.mtxx.R;

/**
 * Asks whether to get the Meipai app when it is not installed: OK and dismissal are reported to
 * the listener.
 */
public class ShareDialog2 {
    private final AlertDialog dialog;
    private ShareDialogListener listener;

    public ShareDialog2(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.install_meipai_tips)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Replacing the button's click listener after show stops AlertDialog from
                // dismissing on OK, so the dialog stays open until the listener or Cancel closes
                // it.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onOkPressed();
                    }
                });
            }
        });
        // Fires for Cancel, back and dismiss() alike, so onDialogDismiss cannot tell these apart.
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDialogDismiss();
            }
        });
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public void setDialogListener(ShareDialogListener listener) {
        setListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ShareDialogListener {
        void onOkPressed();

        void onDialogDismiss();
    }
}
