/*
 * Wraps the QQ-not-installed toast in a Runnable, with no state, so it can be posted or run later.
 */
package com.renvozo.meitupic.framework.account;

import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.res.R;

/**
 * Shows a toast saying QQ is not installed.
 */
final class QqNotInstalledToastRunnable implements Runnable {


    @Override
    public void run() {
        ToastUtil.show(R.string.share_uninstalled_qq);
    }
}
