/*
 * Scales the content group uniformly so its width matches the container's width, letting its
 * height change by the same factor, and wraps it in a ScrollView so an overflowing height can be
 * scrolled. The container size is its measured size, or its layout params when a measured side is
 * 0. Children's margins and sizes get the same factor, and MATCH_PARENT children are given the
 * scaled content size. The ScrollView is only added when the content has no parent yet, while the
 * container background is set to white in every case.
 */
package com.renvozo.business.ads.meitu.ui.generator.policy;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.renvozo.business.ads.core.data.bean.ClipAreaBean;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 适配宽度策略
 */

public class MatchWidthPolicy extends BasePolicy {
    private static final String TAG = "MatchWidthPolicy";
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    public void apply(int position, SparseArray<View> viewGroups, ClipAreaBean clipAreaBean) {
        ViewGroup viewElementContent = (ViewGroup) viewGroups.get(2);
        ViewGroup viewElementCycle = (ViewGroup) viewGroups.get(1);
        // Context of the container, used only to create the ScrollView wrapper.
        Context context = viewElementCycle.getContext();

        // When the view reports 0, the params fallback may return MATCH_PARENT (-1); the scale
        // then stays 1 instead of turning negative.
        int outHeight = viewElementCycle.getHeight();
        int outWidth = viewElementCycle.getWidth();
        // 宽高为0时，使用params的宽高
        if (outHeight == 0 || outWidth == 0) {
            ViewGroup.LayoutParams layoutParamsCycle = viewElementCycle.getLayoutParams();
            outHeight = layoutParamsCycle.height;
            outWidth = layoutParamsCycle.width;
            if (DEBUG) {
                LogUtils.debug(TAG, "adjustment style 5: \u83b7\u53d6\u4e0d\u5230\u5bbd\u9ad8\u65f6\uff0c\u4f7f\u7528params\u7684\u5bbd\u9ad8\u6e32\u67d3, \u4f7f\u7528params outWidth : " + outWidth + ", outHeight : " + outHeight + ", position : " + position);
            }
        }
        if (DEBUG) {
            LogUtils.info(TAG, "\u9002\u914d\u65b9\u68485" + ", position : " + position);
        }
        if (DEBUG) {
            LogUtils.debug(TAG, "outWidth: " + outWidth + " outHeight : " + outHeight + ", position : " + position);
        }
        FrameLayout.LayoutParams vgElementContentLp = new FrameLayout.LayoutParams(
                resolveLayoutParams(viewElementCycle, viewElementContent));

        // 计算需要缩放的比率
        float scale = outWidth > 0 ? (float) outWidth / vgElementContentLp.width : 1f;
        if (DEBUG) {
            LogUtils.info(TAG, "before outWidth : " + outWidth
                    + "\nvgElementContentLp.width : " + vgElementContentLp.width
                    + "\nscale : " + scale + ", position : " + position);
        }

        // 按照比率缩放
        vgElementContentLp.height = Math.round(vgElementContentLp.height * scale);
        vgElementContentLp.width = Math.round(vgElementContentLp.width * scale);
        if (DEBUG) {
            LogUtils.info(TAG, "after outWidth : " + outWidth
                    + "\nvgElementContentLp.height : " + vgElementContentLp.height
                    + "\nvgElementContentLp.width : " + vgElementContentLp.width + ", position : " + position);
        }
        int childCount = viewElementContent.getChildCount();
        // 子控件都按照父控件比率的比率进行缩放
        for (int i = 0; i < childCount; i++) {
            View child = viewElementContent.getChildAt(i);
            FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            childParams.leftMargin = Math.round(childParams.leftMargin * scale);
            childParams.topMargin = Math.round(childParams.topMargin * scale);
            // MATCH_PARENT (-1) is checked before scaling and takes the scaled content size.
            if (childParams.height == FrameLayout.LayoutParams.MATCH_PARENT) {
                childParams.height = vgElementContentLp.height;
            } else {
                childParams.height = Math.round(childParams.height * scale);
            }
            if (childParams.width == FrameLayout.LayoutParams.MATCH_PARENT) {
                childParams.width = vgElementContentLp.width;
            } else {
                childParams.width = Math.round(childParams.width * scale);
            }
            child.setLayoutParams(childParams);
        }

        // 用 ScrollView 嵌套
        if (viewElementContent.getParent() == null) {
            ScrollView svContainer = new ScrollView(context);
            // The scaled params go on the content itself, since addView without params keeps the
            // child's own params.
            viewElementContent.setLayoutParams(vgElementContentLp);
            // The ScrollView fills the container, so the scroll viewport is the container's whole
            // area.
            svContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            svContainer.addView(viewElementContent);
            viewElementCycle.addView(svContainer);
        }
        // 空白区域显示白色背景
        viewElementCycle.setBackgroundColor(Color.WHITE);
    }
}
