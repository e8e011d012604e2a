/*
 * Turns a dialog cancel into a call on ActivityFilterMaterialCenter: create wraps the activity,
 * and onCancel passes the dialog to its lambda$loadMaterials$2 method.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.DialogInterface;

final class FilterCancelListener implements DialogInterface.OnCancelListener {
    private final ActivityFilterMaterialCenter activity;

    /**
     * The constructor is private, so instances come only from create.
     */
    private FilterCancelListener(ActivityFilterMaterialCenter activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(ActivityFilterMaterialCenter activity) {
        return (new FilterCancelListener(activity));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.lambda$loadMaterials$2(dialog);
    }
}
