/*
 * Stateless singleton cancel listener for share progress dialogs: each cancel creates a new
 * `ShareImageDownloader` and calls its `cancel` method, which ends a pending image download.
 */
package com.renvozo.meitupic.framework.share;

import android.content.DialogInterface;

import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.view.web.share.ShareImageDownloader;

final class ShareDismissListener implements BaseDialog.CancelListener {
    private static final ShareDismissListener INSTANCE = new ShareDismissListener();

    private ShareDismissListener() {
    }

    public static BaseDialog.CancelListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        new ShareImageDownloader().cancel();
    }
}
