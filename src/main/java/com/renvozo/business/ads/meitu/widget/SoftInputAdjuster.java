/*
 * Resizes the first child of an activity's content frame to the visible window height while the
 * soft keyboard takes up space. attach builds an instance that registers a global layout listener
 * on that child. The listener keeps the instance reachable, so the caller keeps no reference. On
 * each layout pass adjustLayout compares the visible height with the last one seen and resets the
 * child's layout height.
 */
package com.renvozo.business.ads.meitu.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘高度调节类, 可监听软键盘的弹出, 收起
 *
 */
public final class SoftInputAdjuster {

    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams layoutParams;

    private SoftInputAdjuster() {

    }

    /**
     * If the content frame has no child, no listener is registered and the instance does nothing.
     */
    private SoftInputAdjuster(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        if (frameLayout != null && frameLayout.getChildCount() > 0) {
            contentView = frameLayout.getChildAt(0);
            if (contentView != null) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustLayout();
                    }
                });

                // The cast holds because the view is a child of a FrameLayout.
                layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            }
        }
    }

    private void adjustLayout() {
        int visibleHeight = getVisibleHeight();
        // Skipping unchanged heights stops the requestLayout below from starting an endless loop
        // of layout passes. lastVisibleHeight starts at 0, so the first pass always adjusts.
        if (visibleHeight != this.lastVisibleHeight) {
            int contentHeight = contentView.getRootView().getHeight();
            int softInputHeight = contentHeight - visibleHeight;
            // With a root height of 2000 and a visible height of 1200, the keyboard takes 800,
            // which is more than 500, so the height becomes 1200. With a visible height of 1900
            // the gap is 100, so the height returns to the full 2000.
            if (softInputHeight > contentHeight / 4) {
                layoutParams.height = contentHeight - softInputHeight;
            } else {
                layoutParams.height = contentHeight;
            }

            contentView.requestLayout();
            this.lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * 添加软键盘高度调节类
     *
     * @param activity 目标Activity
     */
    public static void attach(Activity activity) {
        if (activity == null) {
            return;
        }

        new SoftInputAdjuster(activity);
    }

    /**
     * 获取目标Activity布局可见高度
     *
     * @return 高度
     */
    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // This height is the visible display frame from top to bottom, which shrinks when the
        // keyboard covers part of the window.
        return (rect.bottom - rect.top);
    }
}
