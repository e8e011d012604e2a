/*
 * Shows a small non-focusable tip popup below an anchor view and limits how often it appears. The
 * activity is held weakly, and show and dismiss do nothing once it is gone, finishing or (from API
 * 17) destroyed. shouldShowTips turns false once markTipsShown sets the flag, and it stays false
 * after two incrementShowCount calls bring the stored count to 2. A positive duration schedules
 * dismissal on the main looper through MakeupTipsDismissTask.
 */
package com.renvozo.meitupic.modularbeautify;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.util.prefs.SharedPrefs;

import java.lang.ref.WeakReference;

public class MakeupTipsPopup {
    private static final Option<Boolean> sessionShownFlag = new Option<>("key_makeup_tips_duration_app_lifecycle", false);

    private WeakReference<Activity> activityRef;
    private PopupWindow popupWindow;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread
     * calls show.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private PopupListener listener;

    public MakeupTipsPopup(Activity activity) {
        this.activityRef = new WeakReference<>(activity);

        createPopup();
    }

    public static boolean shouldShowTips() {
        // For example, a stored count of 1 with the flag unset gives true, while a count of 2
        // gives false whatever the flag.
        return !sessionShownFlag.getBooleanValue() &&
                SharedPrefs.getInt(BaseApplication.getApplication(), "key_makeup_tips_show_count", 0) < 2;
    }

    public static void incrementShowCount() {
        // The count defaults to 0 when nothing is stored, so the first call stores 1.
        int count = SharedPrefs.getInt(BaseApplication.getApplication(), "key_makeup_tips_show_count", 0);
        SharedPrefs.putInt(BaseApplication.getApplication(), "key_makeup_tips_show_count", ++count);
    }

    public static void markTipsShown() {
        sessionShownFlag.setValue(true);
    }

    /**
     * 实例化 PopupWindow
     */
    private void createPopup() {
        // If the activity has already been collected, popupWindow stays null; show calls this
        // again before giving up.
        final Activity activity = activityRef.get();
        if (activity != null) {
            View view = View.inflate(activity, R.layout.material_center_tip_makeup_layout, null);
            ((TextView) view.findViewById(R.id.tv_tips)).setText(R.string.meitu_makeup__add_makeup_here);
            this.popupWindow = new PopupWindow(activity, null, R.style.meitu_alertdialog);
            this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Height is fixed at 30dp converted to pixels for the screen density, for example 90
            // pixels at density 3; width wraps the content.
            this.popupWindow.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    30, activity.getResources().getDisplayMetrics()));
            this.popupWindow.setContentView(view);
            this.popupWindow.setAnimationStyle(R.style.animationShakeTwiceSlight);
            this.popupWindow.setFocusable(false);
            // The background drawable together with outside-touchable lets a tap outside the popup
            // close it.
            this.popupWindow.setBackgroundDrawable(new ColorDrawable());
            this.popupWindow.setOutsideTouchable(true);
        }
    }

    private Activity getValidActivity(){
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            // isDestroyed exists only from API 17, so older versions check isFinishing alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return activity;
            } else if (!activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Returns the content's measured height, or -1 when there is no popup, activity or content
     * view. The raw display sizes passed as measure specs carry no mode bits, which means
     * UNSPECIFIED, so this is the content's natural height.
     */
    public int getPopupHeight() {
        Activity activity = activityRef.get();
        if (popupWindow != null && activity != null) {
            View contentView = popupWindow.getContentView();
            if (contentView != null) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                contentView.measure(display.getWidth(), display.getHeight());
                return contentView.getMeasuredHeight();
            }
        }
        return -1;
    }

    /**
     * Does nothing when the activity can't be used or the anchor is null. If showAsDropDown
     * throws, the exception is logged and neither the listener nor the timer fires.
     */
    public void show(View anchor, int xOff, int yOff, int duration) {
        Activity activity = getValidActivity();
        if (activity == null || anchor == null) {
            return;
        }

        if (popupWindow == null) {
            createPopup();
        }

        if (popupWindow != null) {
            try {
                this.popupWindow.showAsDropDown(anchor, xOff, yOff);
            } catch (Exception e) {
                Debug.printStackTrace(e);
                return;
            }
            if (listener != null) {
                listener.onShow();
            }

            if (duration > 0) {//duration 为大于 0 的时间则自动消失
                // The duration is in milliseconds, as postDelayed takes it; 0 or a negative value
                // leaves the popup up until dismiss or an outside tap.
                this.handler.postDelayed(MakeupTipsDismissTask.create(this), duration);
            }
        }
    }

    public void setTipsListener(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * onDismiss fires only when this call closes a showing popup; a popup closed by an outside tap
     * doesn't report through here.
     */
    public void dismiss() {
        Activity activity = getValidActivity();
        if (activity != null && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    /**
     * PopupWindow 状态监听
     */
    public interface PopupListener {
        void onShow();

        void onDismiss();
    }
}
