/*
 * One shared dismiss callback for CloudFilterDialog that forwards onDismiss to the static
 * AlbumActivity.onCloudFilterDismissed. It holds no state, so a single instance serves every
 * dialog.
 */
package com.renvozo.album2.ui;

import com.renvozo.meitupic.cloudfilter.CloudFilterDialog;

final class CloudFilterCallback implements CloudFilterDialog.DismissCallback {

    private static final CloudFilterCallback INSTANCE = new CloudFilterCallback();

    private CloudFilterCallback() {

    }

    public static CloudFilterDialog.DismissCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onDismiss() {
        AlbumActivity.onCloudFilterDismissed();
    }
}
