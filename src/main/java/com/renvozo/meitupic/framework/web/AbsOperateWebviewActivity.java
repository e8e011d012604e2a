/*
 * Keeps at most one OperateAdDialog per screen. Both public entry points go through openDialog,
 * which releases the previous dialog's web view before building the new one. The screen then
 * forwards pause, resume, activity results and the back key to the current dialog, and releases
 * its web view on destroy.
 */
package com.renvozo.meitupic.framework.web;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renvozo.meitupic.framework.dialog.OperateAdDialog;

/**
 * A screen that can show operation web dialogs (promotions, update pages) over itself. The
 * dialog's page decides when it shows; the screen passes its lifecycle, results and back key on.
 */
public abstract class AbsOperateWebviewActivity extends AbsShareWebViewActivity {
    /**
     * Null until the first dialog is opened, and again after onDestroy.
     */
    private OperateAdDialog operateDialog;

    /**
     * @param downloadListener told when the page starts the download it offers
     * @param update           whether that download is the app's own update
     */
    public Dialog createWebDialog(String url, OperateAdDialog.DownloadStartListener downloadListener,
                                  DialogInterface.OnDismissListener dismissListener, boolean update) {
        // The dialog is returned unshown; openDialog never calls show itself.
        OperateAdDialog.OperateAdData data = new OperateAdDialog.OperateAdData();
        data.url = url;
        data.update = update;
        return openDialog(data, downloadListener, dismissListener);
    }

    public void showOperateAdDialog(OperateAdDialog.DownloadStartListener downloadListener,
                                    DialogInterface.OnDismissListener dismissListener, OperateAdDialog.OperateAdData data) {
        openDialog(data, downloadListener, dismissListener);
    }

    private OperateAdDialog openDialog(OperateAdDialog.OperateAdData data, OperateAdDialog.DownloadStartListener downloadListener,
                                       DialogInterface.OnDismissListener dismissListener) {
        if (operateDialog != null) {
            // Frees the old dialog's web view before the field is overwritten, since after that
            // nothing here can reach it.
            operateDialog.releaseWebView();
        }
        operateDialog = new OperateAdDialog(this, data);
        operateDialog.setDownloadStartListener(downloadListener);
        operateDialog.setOnDismissListener(dismissListener);
        return operateDialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (operateDialog != null) {
            operateDialog.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (operateDialog != null) {
            operateDialog.resume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super with no filtering, so the dialog's page gets every result,
        // whatever the request code.
        if (operateDialog != null) {
            operateDialog.forwardActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog gets the key only while it is showing, and only a true answer stops the
        // screen's own back handling.
        if (operateDialog != null && operateDialog.isShowing() && operateDialog.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (operateDialog != null) {
            operateDialog.releaseWebView();
            // Nulled so later lifecycle calls skip the released dialog.
            operateDialog = null;
        }
        super.onDestroy();
    }
}
