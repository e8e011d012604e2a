/*
 * Shows a small, non-focusable tip bubble under an anchor view, and tracks two things in shared
 * storage: how many times it has been shown (through SharedPrefs) and whether it is switched off
 * (through an Option flag). The static canShow, increaseShowCount and disableTips act on that
 * storage without any instance, and show never consults them, so the limit holds only if canShow
 * and increaseShowCount are called around show. An instance holds its Activity only weakly, builds
 * the PopupWindow at construction, and checks that the Activity is still alive before each show or
 * dismiss. After showing, an optional delayed PopupDismissRunnable on the main-thread handler
 * calls dismiss, which notifies the PopupCallback.
 */
package com.renvozo.meitupic.modularembellish;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.util.prefs.SharedPrefs;

import java.lang.ref.WeakReference;

public class PenRenamedTipsPopup {
    /**
     * Option with default false; once disableTips sets it, canShow returns false whatever the
     * count.
     */
    private static final Option<Boolean> tipsDisabled = new Option<>("key_magic_pen_renamed_tips_duration_app_lifecycle", Boolean.valueOf(false));
    private WeakReference<Activity> activityRef;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread
     * calls show.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow popupWindow;
    private PopupCallback callback;

    public interface PopupCallback {
        void onDismissed();

        void onShown();
    }

    public PenRenamedTipsPopup(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        initPopup();
    }

    public static boolean canShow() {
        // Both conditions must hold: not disabled, and fewer than 3 recorded shows. With counts 0,
        // 1 or 2 it returns true; from 3 on it returns false. A missing count reads as 0.
        return !tipsDisabled.getValue() && SharedPrefs.getInt(BaseApplication.getApplication(), "key_magic_pen_renamed_tips_show_count", 0) < 3;
    }

    public static void increaseShowCount() {
        // Reads the stored count (0 if absent) and writes it back plus one; for example, 2 becomes
        // 3, after which canShow returns false.
        SharedPrefs.putInt(BaseApplication.getApplication(), "key_magic_pen_renamed_tips_show_count", SharedPrefs.getInt(BaseApplication.getApplication(), "key_magic_pen_renamed_tips_show_count", 0) + 1);
    }

    public static void disableTips() {
        tipsDisabled.setValue(Boolean.valueOf(true));
    }

    private void initPopup() {
        Activity activity = this.activityRef.get();
        // When the Activity has already been collected, popupWindow stays null and show calls
        // initPopup again later.
        if (activity != null) {
            View inflate = View.inflate(activity, EmbellishResources.Layout.material_center_entrance_tips_layout, null);
            ((TextView) inflate.findViewById(EmbellishResources.Id.tv_tips)).setText(EmbellishResources.Strings.meitu_embellish__magic_brush_renamed_tips);
            this.popupWindow = new PopupWindow(activity, null, EmbellishResources.Style.meitu_alertdialog);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the width follows the text length.
            this.popupWindow.setWidth(-2);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the height is 30 dp in pixels, for example
            // 90 px at density 3.
            this.popupWindow.setHeight((int) TypedValue.applyDimension(1, 30.0f, activity.getResources().getDisplayMetrics()));
            this.popupWindow.setContentView(inflate);
            this.popupWindow.setAnimationStyle(EmbellishResources.Style.animationShakeTwiceSlight);
            this.popupWindow.setFocusable(false);
            // A non-null background together with outside-touchable lets a touch outside the
            // bubble close it. Such a close goes through PopupWindow itself, not dismiss(), so
            // onDismissed is not called.
            this.popupWindow.setBackgroundDrawable(new ColorDrawable());
            this.popupWindow.setOutsideTouchable(true);
        }
    }

    private Activity getValidActivity() {
        Activity activity = this.activityRef.get();
        // Finishing or destroyed Activities are treated as unusable, since adding or removing a
        // window on them can throw. isDestroyed exists only from API 17, so older devices skip
        // that check.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public void dismiss() {
        // onDismissed fires only when this call actually closed a showing popup. Calling dismiss
        // twice, or before show, notifies nothing.
        if (getValidActivity() != null && this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            if (this.callback != null) {
                this.callback.onDismissed();
            }
        }
    }

    public int getContentWidth() {
        Activity activity = this.activityRef.get();
        if (this.popupWindow == null || activity == null) {
            // -1 means there is no popup or no Activity.
            return -1;
        }
        View contentView = this.popupWindow.getContentView();
        if (contentView == null) {
            return -1;
        }
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        // The raw display width and height are passed as MeasureSpecs. Their mode bits are 0,
        // meaning UNSPECIFIED, so the result is the content's natural size rather than one clipped
        // to the screen.
        contentView.measure(defaultDisplay.getWidth(), defaultDisplay.getHeight());
        return contentView.getMeasuredWidth();
    }

    /**
     * Same measuring as getContentWidth but returns the height; -1 again means no popup, Activity
     * or content view.
     */
    public int getContentHeight() {
        Activity activity = this.activityRef.get();
        if (this.popupWindow == null || activity == null) {
            return -1;
        }
        View contentView = this.popupWindow.getContentView();
        if (contentView == null) {
            return -1;
        }
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        contentView.measure(defaultDisplay.getWidth(), defaultDisplay.getHeight());
        return contentView.getMeasuredHeight();
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    /**
     * xOffset and yOffset are the offsets from the anchor; dismissDelayMs is the auto-dismiss delay in ms, and 0
     * or less keeps the popup up.
     */
    public void show(View view, int xOffset, int yOffset, int dismissDelayMs) {
        // A null anchor or an unusable Activity makes show a no-op, with no callback.
        if (getValidActivity() != null && view != null) {
            if (this.popupWindow == null) {
                initPopup();
            }
            if (this.popupWindow != null) {
                // showAsDropDown can throw if the anchor's window is gone. In that case the error
                // is logged, and neither onShown nor the auto-dismiss happens.
                try {
                    this.popupWindow.showAsDropDown(view, xOffset, yOffset);
                } catch (Exception e) {
                    Debug.logThrowable(e);
                    return;
                }
                if (this.callback != null) {
                    this.callback.onShown();
                }
                if (dismissDelayMs > 0) {
                    // The runnable holds this popup strongly until it runs. When it fires, dismiss
                    // re-checks the Activity and whether the popup is still showing.
                    this.handler.postDelayed(PopupDismissRunnable.create(this), (long) dismissDelayMs);
                }
            }
        }
    }
}
