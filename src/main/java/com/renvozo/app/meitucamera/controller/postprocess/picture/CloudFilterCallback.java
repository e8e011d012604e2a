/*
 * Forwards each dismiss of the cloud filter dialog to the static
 * PictureSaveController.onCloudFilterDismissed. It holds no state, so one eagerly created instance
 * serves every caller.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import com.renvozo.meitupic.cloudfilter.CloudFilterDialog;

final class CloudFilterCallback implements CloudFilterDialog.DismissCallback {

    private final static CloudFilterCallback instance = new CloudFilterCallback();

    private CloudFilterCallback() {
    }

    public static CloudFilterDialog.DismissCallback getInstance() {
        return instance;
    }

    @Override
    public void onDismiss() {
        PictureSaveController.onCloudFilterDismissed();
    }
}
