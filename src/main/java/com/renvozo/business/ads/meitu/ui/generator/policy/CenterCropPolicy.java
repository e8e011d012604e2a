/*
 * Scales a content group uniformly so it covers its container on both axes, then adds it to the
 * container centered. The container size is its measured size, or its layout params when either
 * measured side is still 0. Each child's margins and fixed sizes are multiplied by the same
 * factor. When a clip area is given, non-AdImageView children are first shifted by it. AdImageView
 * children get a half-overflow offset when the client reports the position as a match. The final
 * addView requires that the content has no parent yet.
 */
package com.renvozo.business.ads.meitu.ui.generator.policy;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.data.bean.ClipAreaBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.AdImageView;

/**
 * 居中裁剪策略
 */
public class CenterCropPolicy extends BasePolicy {
    private static final String TAG = "CenterCropPolicy";
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    public void apply(int position, SparseArray<View> viewGroups, ClipAreaBean clipAreaBean) {
        // Key 2 holds the content group and key 1 the container it is placed into; both casts
        // expect ViewGroup entries at those keys.
        ViewGroup viewElementContent = (ViewGroup) viewGroups.get(2);
        ViewGroup viewElementCycle = (ViewGroup) viewGroups.get(1);
        // The measured size is 0 until the container has been laid out, which is why the params
        // fallback below exists.
        int outWidth = viewElementCycle.getWidth();
        int outHeight = viewElementCycle.getHeight();
        int childCount = viewElementContent.getChildCount();
        if (DEBUG) {
            LogUtils.debug(TAG, "adjustment style 4: outWidth:" + outWidth + " outHeight:" + outHeight + ", position : " + position);
        }

        // A new FrameLayout params object copied from the content's params (or the container's
        // when the content has none), so the scaled size and gravity are set on a separate object.
        FrameLayout.LayoutParams vgElementContentLp = new FrameLayout.LayoutParams(
                resolveLayoutParams(viewElementCycle, viewElementContent));

        // 宽高为0时，使用params的宽高
        if (outHeight == 0 || outWidth == 0) {
            // The declared params can hold fixed pixels or the negative MATCH_PARENT and
            // WRAP_CONTENT constants, and those values then enter the ratio directly.
            ViewGroup.LayoutParams layoutParamsCycle = viewElementCycle.getLayoutParams();
            outHeight = layoutParamsCycle.height;
            outWidth = layoutParamsCycle.width;
            if (DEBUG) {
                LogUtils.debug(TAG, "adjustment style 4: \u83b7\u53d6\u4e0d\u5230\u5bbd\u9ad8\u65f6\uff0c\u4f7f\u7528params\u7684\u5bbd\u9ad8\u6e32\u67d3, \u4f7f\u7528params outWidth : " + outWidth + ", outHeight : " + outHeight + ", position : " + position);
            }
        }

        // 计算需要缩放的比率
        float yScale = (float) outHeight / vgElementContentLp.height;
        // Example: a 1080x1920 container and a 720x1440 content give yScale 1920/1440 ≈ 1.333 and
        // xScale 1080/720 = 1.5; the larger, 1.5, is kept, so the content becomes 1080x2160,
        // matching the width exactly and overflowing the height by 240.
        float xScale = (float) outWidth / vgElementContentLp.width;
        // 选择比率较大的进行缩放，保证图片静帧不出现黑边
        float scale = yScale > xScale ? yScale : xScale;

        if (DEBUG) {
            LogUtils.debug(TAG, "adjustment scale: :" + scale);
        }

        if (DEBUG) {
            LogUtils.debug(TAG, "elementContent pre width:" + vgElementContentLp.width
                    + " height:" + vgElementContentLp.height + ", position : " + position);
        }

        // 按照比率缩放
        vgElementContentLp.height = Math.round(vgElementContentLp.height * scale);
        vgElementContentLp.width = Math.round(vgElementContentLp.width * scale);

        if (DEBUG) {
            LogUtils.debug(TAG, "elementContent scaled width:" + vgElementContentLp.width
                    + " height:" + vgElementContentLp.height + ", position : " + position);
        }

        // Every child is rescaled with the content's factor, so its position and size relative to
        // the content stay proportional after the content grows or shrinks.
        for (int i = 0; i < childCount; i++) {
            View child = viewElementContent.getChildAt(i);
            FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            if (DEBUG) {
                LogUtils.debug(TAG, "elementContent pre leftMargin:" + childParams.leftMargin
                        + "\nelementContent pre topMargin:" + childParams.topMargin
                        + "\nelementContent pre childParams.width:" + childParams.width
                        + "\nelementContent pre childParams.height:" + childParams.height + ", position : " + position);
            }


            // 非AdImageView的子view按clipArea偏移
            if (clipAreaBean != null && !(child instanceof AdImageView)) {
                // The clip offsets are subtracted before scaling, so they are in the content's
                // unscaled coordinates and get multiplied along with the margin; AdImageView
                // children skip this shift.
                childParams.topMargin -= clipAreaBean.clipTop;
                childParams.leftMargin -= clipAreaBean.clipLeft;
                if (DEBUG) {
                    LogUtils.debug(TAG, "elementContent pre leftMargin:" + childParams.leftMargin
                            + "\nelementContent pre topMargin:" + childParams.topMargin
                            + "\nelementContent pre childParams.width:" + childParams.width
                            + "\nelementContent pre childParams.height:" + childParams.height);
                }

                if (DEBUG) {
                    LogUtils.debug(TAG, "\u9002\u914d\u7b56\u75654\uff1aelementContent \u901a\u8fc7clipArea\u88c1\u526a\u540e\uff0cchildParams.topMargin : " + childParams.topMargin + " \uff0c childParams.leftMargin : " + childParams.leftMargin);
                }
            }

            // 子控件都按照父控件比率的比率进行缩放
            childParams.leftMargin = Math.round(childParams.leftMargin * scale);
            childParams.topMargin = Math.round(childParams.topMargin * scale);
            // MATCH_PARENT is kept as is so the child keeps filling the rescaled content instead
            // of becoming a fixed size.
            if (childParams.height != FrameLayout.LayoutParams.MATCH_PARENT) {
                childParams.height = Math.round(childParams.height * scale);
            }
            if (childParams.width != FrameLayout.LayoutParams.MATCH_PARENT) {
                childParams.width = Math.round(childParams.width * scale);
            }

            if (DEBUG) {
                LogUtils.debug(TAG, "\u9002\u914d\u7b56\u75654\uff1a\u5b50\u5143\u7d20\u9002\u914d position : " + position);
            }
            if (child instanceof AdImageView) {
                // The ad-marker correction only runs when the client reports this position as a
                // match; otherwise an AdImageView is scaled like any other child.
                if (StartupAdClient.getInstance().isPositionMatch(position)) {
                    if (DEBUG) {
                        LogUtils.debug(TAG, "\u9002\u914d\u7b56\u75654\uff1a\u662f\u5e7f\u544a\u6807\u8bc6view, position : " + position);
                    }

                    // 按缩放后超出的尺寸对广告标识view作居中补偿
                    int offsetWidth = vgElementContentLp.width - outWidth;
                    int offsetHeight = vgElementContentLp.height - outHeight;
                    if (DEBUG) {
                        LogUtils.debug(TAG, "\u9002\u914d\u7b56\u75654\uff1a\u662f\u5e7f\u544a\u6807\u8bc6view \noffsetWidth : " + offsetWidth + "\noffsetHeight : " + offsetHeight + ", position : " + position);
                    }
                    if (DEBUG) {
                        LogUtils.debug(TAG, "\u9002\u914d\u7b56\u75654\uff1a\u662f\u5e7f\u544a\u6807\u8bc6view \nMath.round(offsetWidth / 2) : " + Math.round(offsetWidth / 2) + "\nMath.round(offsetHeight / 2) : " + Math.round(offsetHeight / 2) + "\n, position : " + position);
                    }
                    // Shifts the child by half the overflow on a single axis: with the example
                    // above, offsetWidth is 0 and offsetHeight 240, so topMargin grows by 120.
                    // When the width overflows, only the left margin is adjusted, even if the
                    // height overflows too.
                    if (offsetWidth == 0) {
                        childParams.topMargin += Math.round(offsetHeight / 2);
                    } else {
                        childParams.leftMargin += Math.round(offsetWidth / 2);
                    }

                    if (DEBUG) {
                        LogUtils.debug(TAG, "\u9002\u914d\u7b56\u75654\uff1a\u662f\u5e7f\u544a\u6807\u8bc6view \u8865\u507f\u540e\u7684Margin\u8ddd\u79bb \nchildParams.topMargin : " + childParams.topMargin + "\nchildParams.leftMargin : " + childParams.leftMargin + ", position : " + position);
                    }
                }
            }


            if (DEBUG) {
                LogUtils.debug(TAG, "elementContent scaled leftMargin:" + childParams.leftMargin
                        + "\nelementContent scaled topMargin:" + childParams.topMargin
                        + "\nelementContent scaled childParams.width:" + childParams.width
                        + "\nelementContent scaled childParams.height:" + childParams.height + ", position : " + position);
            }
            // The edited params object is set back so the child lays out again with its new
            // margins and size.
            child.setLayoutParams(childParams);
        }

        // 与容器相同的尺寸改为 match_parent
        if (outHeight == vgElementContentLp.height) {
            vgElementContentLp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        if (outWidth == vgElementContentLp.width) {
            vgElementContentLp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        // Centered gravity splits the overflow evenly on both sides, which is what crops the
        // content around its center.
        vgElementContentLp.gravity = Gravity.CENTER;

        // 添加子组件
        viewElementCycle.addView(viewElementContent, vgElementContentLp);
    }
}
