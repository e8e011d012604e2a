/*
 * Fits the content group's first child, treated as a player view, inside the container without
 * cropping, on a black background. The container is first resized to the measured size of its own
 * parent; if that parent is missing or not a ViewGroup, only the background is set and the method
 * returns. The player is scaled by the smaller of the two ratios, centered, and moved from the
 * content group into the container, which also drops the content group's other children.
 */
package com.renvozo.business.ads.meitu.ui.generator.policy;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.data.bean.ClipAreaBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.PlayerBaseView;

/**
 * 兼容自定义页单图适配策略
 *
 */

public class SingleMatchParentPolicy extends BasePolicy {
    private static final String TAG = "SingleMatchParentPolicy";
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    public void apply(int position, SparseArray<View> viewGroups, ClipAreaBean clipAreaBean) {
        if (DEBUG) {
            LogUtils.debug(TAG, "adjustmentForCustomPageSingleMedia");
        }
        ViewGroup viewElementContent = (ViewGroup) viewGroups.get(2);
        ViewGroup viewElementCycle = (ViewGroup) viewGroups.get(1);
        viewElementCycle.setBackgroundColor(Color.BLACK);
        PlayerBaseView playerView = (PlayerBaseView) viewElementContent.getChildAt(0);
        ViewParent parentView = viewElementCycle.getParent();
        if (parentView == null || !(parentView instanceof ViewGroup)) {
            if (DEBUG) {
                LogUtils.warning(TAG, "padding content parent null, adjustment fail, position : " + position);
            }
            return;
        }

        FrameLayout.LayoutParams containerParams;
        ViewGroup parentPaddingContainer = (ViewGroup) viewElementCycle.getParent();
        int outHeight = parentPaddingContainer.getHeight();
        int outWidth = parentPaddingContainer.getWidth();
        if (DEBUG) {
            LogUtils.debug(TAG, "adjustmentCallback base container width:" + outWidth + " height:" + outHeight + ", position : " + position);
        }

        // 使容器尺寸与父view一致
        containerParams = new FrameLayout.LayoutParams(
                outWidth,
                outHeight);
        // The container's new params are the target size for the fit and, through
        // resolveLayoutParams, the fallback size for a content view without params.
        viewElementCycle.setLayoutParams(containerParams);

        // 计算需要缩放的x，y轴比率
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        // match_parent时使用内容区的宽高
        FrameLayout.LayoutParams vgElementContentLp = new FrameLayout.LayoutParams(
                resolveLayoutParams(viewElementCycle, viewElementContent));
        // Because the container was resized above, a content view without params now resolves to
        // the parent's size here.
        if (params.height == FrameLayout.LayoutParams.MATCH_PARENT) {
            params.height = vgElementContentLp.height;
        }
        if (params.width == FrameLayout.LayoutParams.MATCH_PARENT) {
            params.width = vgElementContentLp.width;
        }
        // 以小的进行缩放
        float widthScale = (float) containerParams.width / params.width;
        float heightScale = (float) containerParams.height / params.height;
        // Example: container 1080x1920 and player 1080x1350 give 1.0 and about 1.422; the smaller,
        // 1.0, keeps the player at 1080x1350, with the black background showing above and below.
        float scale = widthScale > heightScale ? heightScale : widthScale;

        // 填充满容器
        params.height = Math.round(params.height * scale);
        params.width = Math.round(params.width * scale);
        params.topMargin = 0;
        params.leftMargin = 0;
        params.gravity = Gravity.CENTER;
        playerView.setLayoutParams(params);

        // Clearing the content group detaches the player so it can be added to the container.
        viewElementContent.removeAllViews();
        viewElementCycle.addView(playerView);
    }
}
