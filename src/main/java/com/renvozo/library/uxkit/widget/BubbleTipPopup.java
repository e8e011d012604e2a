/*
 * Builds and shows a small bubble tip in a PopupWindow anchored below a host view, configured
 * through chained setters. The popup is created lazily on the first show from the text, layout,
 * size, margin and arrow settings stored at that moment. Setters called after that first show do
 * not change the existing popup. A timed DismissTask on a main-looper Handler can close it
 * automatically, and a ShowHideListener hears show and dismiss events. The context must be an
 * Activity, because show and dismiss cast it and check that it is still alive.
 */
package com.renvozo.library.uxkit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.resources.R;

import java.lang.ref.WeakReference;

/**
 * 气泡提示弹窗
 */
public class BubbleTipPopup {

    private WeakReference<Context> contextRef;
    private PopupWindow popupWindow;
    /**
     * Bound to the main looper, so the timed DismissTask always runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * -1 means unset; createPopup applies only positive resource ids.
     */
    @StringRes
    private int textRes = -1;
    private String text;
    /**
     * -1 means unset: only positive sizes are used, and the dp-based defaults apply otherwise.
     */
    private int width = -1;
    private int height = -1;

    @LayoutRes
    private int layoutRes = -1;

    /**
     * Only values above 1 are applied; 1 keeps the layout's own line limit.
     */
    private int maxLines = 1;

    /**
     * Zero means "keep the layout's margin", so a margin cannot be forced to 0 through these
     * setters.
     */
    private int rightMargin = 0;
    private int leftMargin = 0;

    // 箭头左边距
    private int arrowMargin = 0;

    private ShowHideListener listener;

    /**
     * 构造函数
     *
     * @param context context
     */
    public BubbleTipPopup(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Returns without building anything when the context is gone, which is why show checks
     * popupWindow again afterwards.
     */
    private void createPopup() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        int layoutId;
        // A custom layout must contain tv_tips, and iv_arrow when arrowMargin is used, both inside
        // a RelativeLayout, because their params are cast to RelativeLayout.LayoutParams.
        if (layoutRes > 0) {
            layoutId = layoutRes;
        } else {
            layoutId = R.layout.uxkit_widget__blue_bubble_tips_layout;
        }
        View popupView = View.inflate(context, layoutId, null);
        TextView tvTips = (TextView) popupView.findViewById(R.id.tv_tips); // 内容TextView

        // 修改最大行数
        if (maxLines > 1) {
            tvTips.setMaxLines(maxLines);
        }

        // 修改外边界
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTips.getLayoutParams();
        // Each nonzero side replaces only its own margin: leftMargin 12 with rightMargin 0 gives
        // left 12 while the right keeps the layout's value.
        if (rightMargin != 0 || leftMargin != 0) {
            params.setMargins(
                    leftMargin != 0 ? leftMargin : params.leftMargin,
                    params.topMargin,
                    rightMargin != 0 ? rightMargin : params.rightMargin,
                    params.bottomMargin
            );
        }

        // 修改箭头的左边距
        if (arrowMargin > 0) {
            // Pins the arrow to the parent's left edge and then shifts it right by arrowMargin
            // pixels.
            ImageView ivArrow = (ImageView) popupView.findViewById(R.id.iv_arrow);
            RelativeLayout.LayoutParams ivArrowParams = (RelativeLayout.LayoutParams) ivArrow.getLayoutParams();
            ivArrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ivArrowParams.setMargins(arrowMargin, ivArrowParams.topMargin, ivArrowParams.rightMargin, ivArrowParams.bottomMargin);
        }

        // 修改文字
        if (textRes > 0) {
            tvTips.setText(textRes);
        }
        // Applied after textRes, so a non-empty text wins when both are set.
        if (!TextUtils.isEmpty(text)) {
            tvTips.setText(text);
        }

        // Width and height both fall back to getDefaultWidth and getDefaultHeight, which also
        // return an explicit positive size when one is set.
        popupWindow = new PopupWindow(context, null, R.style.meitu_alertdialog);
        if (width > 0) {
            popupWindow.setWidth(width);
        } else {
            popupWindow.setWidth(getDefaultWidth());
        }
        if (height > 0) {
            popupWindow.setHeight(height);
        } else {
            popupWindow.setHeight(getDefaultHeight());
        }

        popupWindow.setContentView(popupView);
        popupWindow.setAnimationStyle(R.style.animationShakeTwiceSlight);
        popupWindow.setFocusable(false);
        // 点击弹窗外部消失，要设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    private Activity getValidActivity() {
        Activity context = (Activity) contextRef.get();
        // Rejects a missing, finishing or, on API 17 and later, destroyed Activity.
        if (context == null
                || context.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed())) {
            // If the activity is unavailable, nothing is shown.
            return null;
        }
        return context;
    }

    public int getDefaultWidth() {
        if (this.width > 0) {
            return this.width;
        }
        int skinType = AppSettings.getInstance().getSkinType(BaseApplication.getApplication(), true);
        int dp;
        // Skin types 3 and 7 get 220dp and all others get 150dp, which is 440 or 300 px at density
        // 2.0.
        if (skinType == 3 || skinType == 7) {
            dp = 220;
        } else {
            dp = 150;
        }

        // Converts dp to pixels with the application's display metrics; the cast truncates any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication
                        .getApplication()
                        .getResources().
                                getDisplayMetrics()
        );
    }

    public BubbleTipPopup setTextRes(@StringRes int textRes) {
        this.textRes = textRes;
        return this;
    }

    public BubbleTipPopup setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * 显示弹窗
     *
     * @param view     宿主View
     * @param xOff     弹窗X偏移量
     * @param yOff     弹窗Y偏移量
     * @param showTime 弹窗存在时间 毫秒
     */
    public void show(View view, int xOff, int yOff, int showTime) {
        if (getValidActivity() == null || view == null) {
            return;
        }
        // Built on the first successful show only.
        if (popupWindow == null) {
            createPopup();
        }
        if (popupWindow == null) {
            return;
        }
        // Any exception from showing is logged. In that case no onShow is sent and no timed
        // dismissal is scheduled.
        try {
            popupWindow.showAsDropDown(view, xOff, yOff);
        } catch (Exception e) {
            Debug.logError(e);
            return;
        }
        if (listener != null) {
            listener.onShow();
        }
        // A showTime of zero or less leaves the popup up until dismiss() is called or the user
        // touches outside it.
        if (showTime > 0) {
            handler.postDelayed(DismissTask.create(this), showTime);
        }
    }

    public void setListener(ShowHideListener listener) {
        this.listener = listener;
    }

    public int getDefaultHeight() {
        if (this.height > 0) {
            return this.height;
        }

        // A default of 30dp, for example 60 px at density 2.0.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30, BaseApplication.getApplication().getResources().
                        getDisplayMetrics()
        );
    }

    public BubbleTipPopup setLayoutRes(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BubbleTipPopup setWidth(int width) {
        this.width = width;
        return this;
    }

    public boolean isShowing() {
        // False before the first show, since the window does not exist yet.
        return popupWindow != null && popupWindow.isShowing();
    }

    public BubbleTipPopup setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * onDismiss fires only through this method; closing by an outside touch does not come through
     * here.
     */
    public void dismiss() {
        if (getValidActivity() != null) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }
    }

    public BubbleTipPopup setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
        return this;
    }

    public BubbleTipPopup setArrowMargin(int arrowMargin) {
        this.arrowMargin = arrowMargin;
        return this;
    }

    public BubbleTipPopup setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public interface ShowHideListener {
        void onShow();

        void onDismiss();
    }
}
