/*
 * A single stateless listener, shared through getInstance, that calls
 * UpdateHelper.downloadDelegate whenever a download starts from an OperateAdDialog.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import com.renvozo.meitupic.framework.dialog.OperateAdDialog;

/**
 * 调用UpdateHelper.downloadDelegate()
 */
final class CompleteCallbackImpl implements OperateAdDialog.DownloadStartListener {

    private static final CompleteCallbackImpl instance = new CompleteCallbackImpl();

    private CompleteCallbackImpl() {
    }

    public static OperateAdDialog.DownloadStartListener getInstance() {
        return instance;
    }

    @Override
    public void onDownloadStarted() {
        UpdateHelper.downloadDelegate();
    }
}
