/*
 * Static view helpers, each guarded by an API-level check so that older devices fall through as
 * no-ops: one forces software rendering and one sets multi-touch splitting across a view tree.
 */
package com.renvozo.library.util.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    @SuppressLint("NewApi")
    public static void enableSoftwareLayer(View view) {
        // Skipped in layout-editor preview and on API 10 or lower, where setLayerType is not
        // available.
        if (!view.isInEditMode() && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @SuppressLint("NewApi")
    public static void setTouchSplittingRecursive(ViewGroup viewGroup, boolean enable) {

        if (viewGroup == null)
            return;

        // Walks the tree depth-first, applying the flag to this group and to every nested
        // ViewGroup; below API 11 nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            viewGroup.setMotionEventSplittingEnabled(enable);
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setTouchSplittingRecursive((ViewGroup) child, enable);
                }
            }
        }
    }
}
