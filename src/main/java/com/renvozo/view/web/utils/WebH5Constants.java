/*
 * Builds the intent for the filter material center without starting it; the caller starts it.
 */
package com.renvozo.view.web.utils;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.modularmaterialcenter.ActivityFilterMaterialCenter;

/**
 * The web module's entries that other modules reach by name through {@code ModuleLauncher}.
 */
public class WebH5Constants {

    /**
     * The filter material center for the category, in a new task when isNewTaskModel is set.
     */
    public static Intent getMaterialCenterActivityIntent(Activity activity, Category category, boolean isNewTaskModel) {
        Intent intent = new Intent(activity, ActivityFilterMaterialCenter.class);
        if (isNewTaskModel) {
            // Without this flag, the screen opens in the task of whoever starts the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
