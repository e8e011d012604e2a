/*
 * Sets a view's bottom margin once, at the first global layout, to the space between the bottom of
 * the visible window frame and the screen height. The view then sits just above whatever covers
 * the lower part of the screen at that moment.
 */
package com.renvozo.library.uxkit.util.insets;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;

/**
 * 根据可见区域底部与屏幕底部的差值调整 View 的底部外边距
 */
final class VisibleFrameMarginListener implements OnGlobalLayoutListener {

    final View view;

    VisibleFrameMarginListener(View view) {
        this.view = view;
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        // Removed first so the adjustment runs only once, on the first layout.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // A visible frame that reaches the screen bottom gives 0, which clears any earlier margin.
        int bottom = DisplayUtil.getInstance().getScreenHeight();
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // Bottom margin becomes the gap below the visible frame, e.g. screen 1920 and visible
        // bottom 1200 gives 720.
        bottom -= r.bottom;

        // Later changes to the visible frame, such as a keyboard opening after the first layout,
        // are not tracked, because the listener is already gone.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only margin-based layout params can carry the offset; other params are left untouched.
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)params;
            // Setting the params requests a new layout, so it is skipped when the margin already
            // matches.
            if (marginLayoutParams.bottomMargin != bottom) {
                marginLayoutParams.bottomMargin = bottom;
                view.setLayoutParams(marginLayoutParams);
            }
        }
    }
}
