/*
 * Stretches the content group to exactly the container's size, scaling width and height by
 * separate factors so the aspect ratio may change. The container size is its measured size, or its
 * layout params when either measured side is 0; a non-positive side keeps a factor of 1. Each
 * child's margins are scaled per axis and only positive fixed sizes are scaled, after which the
 * content is added to the container.
 */
package com.renvozo.business.ads.meitu.ui.generator.policy;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.data.bean.ClipAreaBean;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 强制填充(拉伸以适应)
 */

public class ForceScalePolicy extends BasePolicy {
    private static final String TAG = "ForceScalePolicy";
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * 填充
     *
     */
    @Override
    public void apply(int position, SparseArray<View> viewGroups, ClipAreaBean clipAreaBean) {

        ViewGroup viewElementContent = (ViewGroup) viewGroups.get(2);
        ViewGroup viewElementCycle = (ViewGroup) viewGroups.get(1);

        FrameLayout.LayoutParams vgElementContentLp = new FrameLayout.LayoutParams(
                resolveLayoutParams(viewElementCycle, viewElementContent));

        // 需要填充的容器宽高
        int outHeight = viewElementCycle.getHeight();
        int outWidth = viewElementCycle.getWidth();
        if (DEBUG) {
            LogUtils.debug(TAG, "padding content width:" + outWidth + " height:" + outHeight + ", position : " + position);
        }
        // 宽高为0时，使用params的宽高
        if (outHeight == 0 || outWidth == 0) {
            ViewGroup.LayoutParams layoutParamsCycle = viewElementCycle.getLayoutParams();
            outHeight = layoutParamsCycle.height;
            outWidth = layoutParamsCycle.width;
            if (DEBUG) {
                LogUtils.debug(TAG, "adjustment style 1: \u83b7\u53d6\u4e0d\u5230\u5bbd\u9ad8\u65f6\uff0c\u4f7f\u7528params\u7684\u5bbd\u9ad8\u6e32\u67d3, \u4f7f\u7528params baseHeight : " + outHeight + ", baseWidth : " + outWidth + ", position : " + position);
            }
        }

        // 计算需要缩放的x，y轴比率
        float scaleX = outWidth > 0 ? (float) outWidth / vgElementContentLp.width : 1f;
        float scaleY = outHeight > 0 ? (float) outHeight / vgElementContentLp.height : 1f;

        if (DEBUG) {
            LogUtils.debug(TAG, "scaleX:" + scaleX + " scaleY:" + scaleY + ", position : " + position);
        }

        // 填充
        vgElementContentLp.width = outWidth;
        vgElementContentLp.height = outHeight;

        int childCount = viewElementContent.getChildCount();
        // 按缩放比率修改子组件属性
        for (int i = 0; i < childCount; i++) {
            View child = viewElementContent.getChildAt(i);
            FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            childParams.leftMargin = Math.round(childParams.leftMargin * scaleX);
            childParams.topMargin = Math.round(childParams.topMargin * scaleY);
            if (childParams.height > 0) { // 只有高度大于0,才会处理。
                childParams.height = Math.round(childParams.height * scaleY);
            }
            if (childParams.width > 0) { // 只有宽度大于0,才会处理。
                childParams.width = Math.round(childParams.width * scaleX);
            }
            child.setLayoutParams(childParams);
        }
        // 添加子组件
        viewElementCycle.addView(viewElementContent, vgElementContentLp);
    }
}
