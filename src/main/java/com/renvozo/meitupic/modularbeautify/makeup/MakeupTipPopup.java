/*
 * Shows a one-line tip bubble just above an anchor view and hides it after an optional delay. The
 * static methods gate the tip: shouldShowTip is true only while the lifecycle flag is unset and
 * the stored count is below 2. markTipShown sets that flag, and incrementTipCount raises the
 * count. An instance holds its context weakly, builds the PopupWindow on the first showTip and
 * reuses it afterwards, and reports showing and dismissal through MakeupTipCallback. Each show and
 * dismiss first checks that the activity is still alive.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.util.prefs.SharedPrefs;

import java.lang.ref.WeakReference;

/**
 * 美妆气泡提示.
 */
public class MakeupTipPopup {

    // 气泡提示框是否显示的唯一标识.用于判断是否全局唯一,而不是每个activity都显示一次.
    private static final Option<Boolean> appLifecycleTipFlag  = new Option<Boolean>("key_makeup_face_tips_duration_app_lifecycle", false);
    /**
     * Held weakly so this object doesn't keep the context from being collected; each use checks
     * for null.
     */
    private WeakReference<Context> contextRef;
    private PopupWindow tipPopup;
    private MakeupTipCallback listener;
    /**
     * Read only when the popup is first built, so setLayoutResId must be called before the first
     * showTip.
     */
    private int layoutResId = R.layout.makeup_face_edit_tip_layout;

    // 主线程Handler.
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public MakeupTipPopup(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * With the flag unset, a count of 0 or 1 gives true and a count of 2 gives false.
     */
    public static boolean shouldShowTip() {
        return !appLifecycleTipFlag.getBooleanValue() && SharedPrefs.getInt(BaseApplication.getApplication(), "key_makeup_tips_face_count", 0) < 2;
    }

    /**
     * Reads, adds one and writes back. Two calls starting from 0 leave 2, after which
     * shouldShowTip returns false.
     */
    public static void incrementTipCount() {
        int tipCount = SharedPrefs.getInt(BaseApplication.getApplication(), "key_makeup_tips_face_count", 0);
        SharedPrefs.putInt(BaseApplication.getApplication(), "key_makeup_tips_face_count", ++tipCount);

    }

    public static void markTipShown() {
        appLifecycleTipFlag.setValue(true);
    }

    /**
     * The height is 30 dp converted to pixels, which showTip uses to lift the bubble above the
     * anchor. An empty background is set so that, with outside touch enabled, touches outside can
     * dismiss it. Nothing is built once the context is gone.
     */
    private void createTipView() {
        Context context = contextRef.get();
        if (context != null) {
            View tipView = View.inflate(context, layoutResId, null);
            TextView tvTips = (TextView) tipView.findViewById(R.id.tv_tips);
            tvTips.setText(R.string.meitu_makeup__change_makeup_here);
            tipPopup = new PopupWindow(context, null, R.style.meitu_alertdialog);
            tipPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            tipPopup.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics()));
            tipPopup.setContentView(tipView);
            tipPopup.setAnimationStyle(R.style.animationShakeTwiceSlight);
            tipPopup.setFocusable(false);
            tipPopup.setBackgroundDrawable(new ColorDrawable());
            tipPopup.setOutsideTouchable(true);
        }
    }

    private Activity getActivity() {
        // The constructor's context must be an Activity, or this cast throws.
        Activity activity = (Activity) contextRef.get();
        if (activity != null && !activity.isFinishing()) {
            // isDestroyed exists only from API 17; on older versions only isFinishing is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    activity = null;
                }
            }
        } else {
            activity = null;
        }
        return activity;
    }

    /**
     * The callback fires only on an actual dismissal, so a timed dismissal after a manual one does
     * nothing.
     */
    public void dismissTip() {
        if (getActivity() != null && tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            if (listener != null) {
                listener.onTipDismissed();
            }
        }
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * The bubble's top-left is placed at the anchor's screen position, moved up by the popup
     * height. For example, an anchor at y 800 with a 90 px popup is shown at y 710. If showing
     * throws, the exception is logged and there is no callback or timer.
     */
    public void showTip(View parentAnchor, int x, int y, int duration) {
        if (getActivity() == null || parentAnchor == null) {
            return;
        }
        if (tipPopup == null) {
            createTipView();
        }

        if (tipPopup != null) {
            try {
                int[] location = new int[2];
                parentAnchor.getLocationOnScreen(location);
                tipPopup.showAtLocation(parentAnchor, Gravity.TOP | Gravity.LEFT, location[0], location[1] - tipPopup.getHeight());
            } catch (Exception e) {
                Debug.printException(e);
                return;
            }

            if (listener != null) {
                listener.onTipShown();
            }
            // duration is in milliseconds. A value of 0 or less keeps the bubble until dismissTip
            // is called or an outside touch closes it.
            if (duration > 0) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissTip();
                    }
                }, duration);
            }
        }
    }

    public void setTipListener(MakeupTipCallback listener) {
        this.listener = listener;
    }

    public interface MakeupTipCallback {
        void onTipShown();

        void onTipDismissed();
    }
}
