/*
 * Base for the layout policies, supplying one helper that picks the params a content view is sized
 * from: the child's own params, else the container's, and null when either view is null.
 */
package com.renvozo.business.ads.meitu.ui.generator.policy;

import android.view.ViewGroup;

public abstract class BasePolicy implements LayoutPolicy {

    /**
     * 获取view的params
     *
     * @param viewParent 父view
     * @param viewChild  子view
     * @return params
     */
    protected ViewGroup.LayoutParams resolveLayoutParams(ViewGroup viewParent, ViewGroup viewChild) {
        ViewGroup.LayoutParams layoutParams = null;
        if (viewParent != null && viewChild != null) {
            layoutParams = viewChild.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = viewParent.getLayoutParams();
            }
        }
        return layoutParams;
    }
}
