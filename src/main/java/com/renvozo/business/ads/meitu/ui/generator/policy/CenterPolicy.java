/*
 * Places the content group into its container centered, keeping the content's own size with no
 * scaling; the size comes from the content's params, or the container's when the content has none.
 */
package com.renvozo.business.ads.meitu.ui.generator.policy;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.data.bean.ClipAreaBean;

/**
 * 居中策略
 */
public class CenterPolicy extends BasePolicy {

    @Override
    public void apply(int position, SparseArray<View> viewGroups, ClipAreaBean clipAreaBean) {
        ViewGroup viewElementContent = (ViewGroup) viewGroups.get(2);
        ViewGroup viewElementCycle = (ViewGroup) viewGroups.get(1);

        // A new FrameLayout params copy, so setting gravity leaves the params the content already
        // holds unchanged.
        FrameLayout.LayoutParams vgElementContentLp = new FrameLayout.LayoutParams(
                resolveLayoutParams(viewElementCycle, viewElementContent));
        vgElementContentLp.gravity = Gravity.CENTER;
        // 添加子组件
        viewElementCycle.addView(viewElementContent, vgElementContentLp);
    }
}
