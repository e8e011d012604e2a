package com.renvozo.business.ads.meitu.ui.generator.policy;

import android.util.SparseArray;
import android.view.View;

import com.renvozo.business.ads.core.data.bean.ClipAreaBean;

/**
 * 布局策略
 */
public interface LayoutPolicy {
    /**
     * @param viewGroups 父、子、额外的view
     */
    void apply(int position, SparseArray<View> viewGroups, ClipAreaBean clipAreaBean);
}
