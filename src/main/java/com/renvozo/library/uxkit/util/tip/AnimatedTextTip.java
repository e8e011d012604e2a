/*
 * Shows a short text tip in an activity view: it finds a TextView by id and plays an enter
 * animation and then a timed exit animation on it. Constructors choose between default and
 * config-based setup and can add a status bar inset. showText uses a 2000 ms duration, and
 * repeated calls within 2300 ms change only the text.
 */
package com.renvozo.library.uxkit.util.tip;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.resources.AppResources;
import com.renvozo.library.uxkit.util.animation.AnimationUtils2;
import com.renvozo.library.uxkit.util.device.DeviceChecks;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.insets.StatusBarUtils;

import java.util.Date;

/**
 * 通用动效文字提示，会显示并自动消失。
 * <p>
 * 该类具有多种构造方法，根据需要自选。
 * 调用更新字符串时使用 {@code showText} / {@code showTextFor}。
 */
public class AnimatedTextTip<ActivityAsCentralController extends Activity & OverlayHost> extends BaseActivityView {
    private static final String TAG = AnimatedTextTip.class.getSimpleName();

    private TextView textView;

    /**
     * Time in ms of the last show that actually animated; 0 means none yet, so the first call
     * always animates.
     */
    private long lastShowTime = 0;

    public AnimatedTextTip(@NonNull ActivityAsCentralController ctrl, int root) {
        this(ctrl, root, false);
    }

    /**
     * 当 {@code applyStatusBarInset} 为 true 且处于沉浸式状态栏时，
     * 为文字视图的高度和顶部内边距加上状态栏高度。
     */
    public AnimatedTextTip(@NonNull ActivityAsCentralController ctrl, int root, boolean applyStatusBarInset) {
        super(ctrl);
        textView = (TextView) findViewById(root);
        // The inset is applied only when the view exists, the device reports an immersive status
        // bar, and the caller asked for it.
        if (textView != null && DeviceChecks.isImmersiveStatusBar() && applyStatusBarInset) {
            ViewGroup.LayoutParams lp = textView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                // Negative heights are the MATCH_PARENT and WRAP_CONTENT flags, so only a fixed
                // height grows; e.g. 48 px with a 24 px status bar becomes 72.
                if (lp.height >= 0) {
                    ((ViewGroup.MarginLayoutParams)lp).height += StatusBarUtils.getStatusBarHeight();
                }
                // Padding is rebuilt from the total padding, keeping left, right and bottom and
                // pushing the text down by the status bar height.
                textView.setPadding(textView.getTotalPaddingLeft(),
                        textView.getTotalPaddingTop() + StatusBarUtils.getStatusBarHeight(),
                        textView.getTotalPaddingRight(),
                        textView.getTotalPaddingBottom());
            }
        }
    }

    public AnimatedTextTip(@NonNull ActivityAsCentralController ctrl, OverlayConfig config, int root) {
        super(ctrl, config);
        textView = (TextView) findViewById(root);
    }

    /* 显示文字 */
    public void showText(final int resId) {
        showTextFor(resId, 2000);
    }

    /*展示文字指定时间*/
    public void showTextFor(final int resId, long duration) {
        if (textView != null) {
            textView.setText(resId);
            long showTime = new Date().getTime();
            // The text always changes, but the animation restarts only once 2300 ms have passed
            // since the last animated show; e.g. calls at 0 and 1000 animate once, and a call at
            // 2300 animates again. Calls inside that window do not reset lastShowTime.
            if (lastShowTime == 0 || showTime - lastShowTime >= 2300) {
                lastShowTime = showTime;
                // The enter animation starts first; the exit animation on the next line receives
                // the caller's duration.
                AnimationUtils2.startAnimation(textView, AppResources.AnimRes.uxkit_divideux__anim_top_to_bottom2, 2, null);
                AnimationUtils2.startAnimation(textView, AppResources.AnimRes.uxkit_divideux__anim_bottom_to_top2, 1, null, duration);
            }
        }
    }
}
