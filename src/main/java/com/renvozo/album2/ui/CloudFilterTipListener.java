/*
 * One shared back-press listener for a CommonDialog that reports a size-cancel event through
 * CloudFilterStatistics. It keeps no state, so getInstance always returns the same object.
 */
package com.renvozo.album2.ui;

import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.meitupic.cloudfilter.CloudFilterStatistics;

final class CloudFilterTipListener implements CommonDialog.OnBackPressedListener {

    private static final CloudFilterTipListener INSTANCE = new CloudFilterTipListener();

    private CloudFilterTipListener() {
    }

    public static CommonDialog.OnBackPressedListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onBackPressed2() {
        CloudFilterStatistics.reportSizeCancel();
    }
}
