/*
 * Keeps the fragment's content view sized to the part of the window left visible, such as when the
 * keyboard opens, and saves that height for later use.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.renvozo.util.prefs.SharedPrefs;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FontPickerFragment fragment;

    KeyboardLayoutListener(FontPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {

        final View rootView = this.fragment.getView();
        // Layout passes while the fragment is detached or hidden are ignored.
        if (rootView == null || !this.fragment.isAdded() || this.fragment.isHidden()) {
            return;
        }
        // The 150 ms delay lets the window settle before the visible frame is measured; because of
        // the delay, everything is checked again inside.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = KeyboardLayoutListener.this.fragment.getActivity();
                // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check
                // isFinishing alone.
                if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
                        || KeyboardLayoutListener.this.fragment.getView() == null) {
                    return;
                }
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // A bottom of 0 means no usable frame, so the view is not resized to zero.
                if (r.bottom > 0) {
                    ViewGroup.LayoutParams layoutParams = FontPickerFragment.getContentView(KeyboardLayoutListener.this.fragment).getLayoutParams();
                    // Resizing only on change avoids setting layout params inside every layout
                    // pass, which would start another pass each time.
                    if (layoutParams.height != r.bottom) {
                        layoutParams.height = r.bottom;
                        FontPickerFragment.getContentView(KeyboardLayoutListener.this.fragment).setLayoutParams(layoutParams);
                        DisplayMetrics metrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenHeight = KeyboardLayoutListener.this.fragment.getView().getRootView().getHeight();
                        int displayHeight = metrics.heightPixels;
                        // store only when the height differs from both the root view and the screen height
                        if (layoutParams.height != screenHeight && displayHeight != layoutParams.height) {
                            SharedPrefs.putInt(activity, "keyboard_height_key", layoutParams.height);
                        }
                    }
                }
            }
        }, 150L);
    }
}
