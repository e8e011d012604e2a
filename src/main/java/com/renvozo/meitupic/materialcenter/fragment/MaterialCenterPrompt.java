/*
 * Shows a toast telling the user that materials are downloading. The Builder holds no state, so
 * show needs only an activity to resolve the string.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.app.Activity;

import com.renvozo.framework.R;
import com.renvozo.library.util.ui.toast.ToastUtil;

/**
 * Tells the user that the materials picked on the material center's web page are downloading.
 */
public class MaterialCenterPrompt {

    public static class Builder {

        public void show(Activity activity) {
            ToastUtil.show(activity, activity.getString(R.string.material_downloading));
        }
    }
}
