/*
 * Keeps a view's bottom margin equal to the window's bottom system inset each time insets are
 * dispatched, and touches layout only when the value changes.
 */
package com.renvozo.library.uxkit.util.insets;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.View.OnApplyWindowInsetsListener;
import android.view.ViewGroup;
import android.view.WindowInsets;

final class BottomInsetMarginListener implements OnApplyWindowInsetsListener {

    final View view;

    BottomInsetMarginListener(View view) {
        this.view = view;
    }

    /**
     * WindowInsets and this callback exist only from API 20, so the listener must only be attached
     * on such devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)params;
            // The bottom system window inset becomes the margin, so content stays clear of bars or
            // the keyboard.
            int newBottom = insets.getSystemWindowInsetBottom();
            // Equal values are skipped to avoid a needless relayout; views without margin layout
            // params are left unchanged.
            if (marginLayoutParams.bottomMargin != newBottom) {
                marginLayoutParams.bottomMargin = newBottom;
                v.setLayoutParams(marginLayoutParams);
            }
        }
        // Insets are returned unconsumed so other listeners and children still receive them.
        return insets;
    }

}
