/*
 * Fallback policy for unrecognised scene codes: apply leaves both views untouched and never adds
 * the content to the container.
 */
package com.renvozo.business.ads.meitu.ui.generator.policy;

import android.util.SparseArray;
import android.view.View;

import com.renvozo.business.ads.core.data.bean.ClipAreaBean;

/**
 * empty policy
 */

public class EmptyPolicy implements LayoutPolicy {

    @Override
    public void apply(int position, SparseArray<View> viewGroups, ClipAreaBean clipAreaBean) {
        /* ignored */
    }
}
