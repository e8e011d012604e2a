/*
 * Takes the content group's first child as a player view, scales it uniformly until it covers the
 * whole container, and moves it from the content group directly into the container, centered. The
 * container size is its measured size or, when a side is 0, its layout params. MATCH_PARENT sizes
 * on the player are first replaced by the content's resolved size so a real ratio can be computed.
 * Any other children of the content group are removed along with the player.
 */
package com.renvozo.business.ads.meitu.ui.generator.policy;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.data.bean.ClipAreaBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.PlayerBaseView;

/**
 * 比例适配策略
 */

public class RatioMatchParentPolicy extends BasePolicy {
    private static final String TAG = "RatioMatchParentPolicy";
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    public void apply(int position, SparseArray<View> viewGroups, ClipAreaBean clipAreaBean) {
        ViewGroup viewElementContent = (ViewGroup) viewGroups.get(2);
        ViewGroup viewElementCycle = (ViewGroup) viewGroups.get(1);
        if (DEBUG) {
            LogUtils.debug(TAG, "adjustmentForEntranceAdSingleMedia, position : " + position);
        }
        PlayerBaseView entranceAdPlayerView = (PlayerBaseView) viewElementContent.getChildAt(0);
        int bottomContainerHeight = viewElementCycle.getHeight();
        int bottomContainerWidth = viewElementCycle.getWidth();
        if (bottomContainerHeight == 0 || bottomContainerWidth == 0) {
            ViewGroup.LayoutParams layoutParamsCycle = viewElementCycle.getLayoutParams();
            bottomContainerHeight = layoutParamsCycle.height;
            bottomContainerWidth = layoutParamsCycle.width;
            if (DEBUG) {
                LogUtils.debug(TAG, "adjustmentForEntranceAdSingleMedia: \u83b7\u53d6\u4e0d\u5230\u5bbd\u9ad8\u65f6\uff0c\u4f7f\u7528params\u7684\u5bbd\u9ad8\u6e32\u67d3, \u4f7f\u7528params baseHeight : " + bottomContainerHeight + ", baseWidth : " + bottomContainerWidth + ", position : " + position);
            }
        }
        if (DEBUG) {
            LogUtils.debug(TAG, "adjustmentCallback base padding width:" + bottomContainerWidth + " height:" + bottomContainerHeight + ", position : " + position);
        }
        // 计算需要缩放的x，y轴比率
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) entranceAdPlayerView.getLayoutParams();
        // match_parent时使用内容区的宽高
        FrameLayout.LayoutParams vgElementContentLp = new FrameLayout.LayoutParams(
                resolveLayoutParams(viewElementCycle, viewElementContent));
        if (params.height == FrameLayout.LayoutParams.MATCH_PARENT) {
            params.height = vgElementContentLp.height;
        }
        if (params.width == FrameLayout.LayoutParams.MATCH_PARENT) {
            params.width = vgElementContentLp.width;
        }
        float scale1 = (float) bottomContainerWidth / params.width;
        float scale2 = (float) bottomContainerHeight / params.height;
        // Example: container 1080x1920 and player 1080x1350 give 1.0 and about 1.422; the larger
        // is kept, so the player becomes about 1536x1920, filling the height and overflowing the
        // width, which centered gravity splits on both sides.
        float scale = scale1 > scale2 ? scale1 : scale2;
        // 填充满容器
        params.height = Math.round(params.height * scale);
        params.width = Math.round(params.width * scale);
        params.topMargin = 0;
        params.leftMargin = 0;
        params.gravity = Gravity.CENTER;
        entranceAdPlayerView.setLayoutParams(params);

        // Removing all content children detaches the player from its old parent, which addView
        // requires before the player can be added to the container.
        viewElementContent.removeAllViews();
        viewElementCycle.addView(entranceAdPlayerView);
    }
}
