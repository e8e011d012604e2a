/*
 * Walks every view in the inherited mIdToSubViewIndex and shows or hides each non-null one;
 * returning this allows chained calls.
 */
package com.renvozo.library.uxkit.util.subview;

import android.view.View;

import com.renvozo.library.uxkit.util.ui.SubViewContainer;

/**
 * Generic functionality for visibly toggling subviews.
 */
public class SubViewVisibility extends SubViewContainer {
    public SubViewVisibility setSubViewsVisible(boolean visible) {
        View v;
        for (int i = 0; i < mIdToSubViewIndex.size(); i++) {
            v = mIdToSubViewIndex.valueAt(i);
            if (v != null) {
                // Hiding uses GONE, so hidden subviews take no layout space.
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
        return this;
    }
}
