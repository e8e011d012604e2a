/*
 * A FrameLayout root for ad views that reports qualifying release touches to an outside-touch
 * listener and reports the back key to a back-key listener. It forwards its own window attach and
 * detach events, plus explicit pause, resume, stop and finish calls, to one WindowAttachPresenter.
 * The listeners and the presenter are optional; each forwarding step is skipped while its field is
 * null. Touch reporting looks up two children by id, the large interstitial image and the ad
 * signal label, and never consumes the event.
 */
package com.renvozo.business.ads.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 广告根布局，负责点击透传及子视图presenter的生命周期分发
 */
public class BaseLayout extends FrameLayout {
    private static final boolean DEBUG = LogUtils.DEBUG;
    /**
     * onInterceptTouchEvent looks up this label among the children and treats a padded area around
     * it as excluded.
     */
    public static final int adSignalViewId = AdResources.IdRes.txt_ad_signal;
    /** 点击事件透传监听 */
    private BaseLayout.TouchListener touchListener;
    /** back key点击监听 */
    private BaseLayout.BackKeyListener backKeyListener;
    /** 布局子视图对应的presenter，完成布局子视图的生命周期管理 */
    private WindowAttachPresenter windowAttachPresenter;

    public BaseLayout(Context context) {
        super(context);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 判断是否在View的范围内
     *
     * @param ev        用户的点击事件
     * @param v         view本身
     * @param extendedW 额外的区域的宽度
     * @param extendedH 额外区域的高度
     * @return 在范围内返回true; 不在范围内返回false
     */
    private boolean isTouchInView(MotionEvent ev, View v, int extendedW, int extendedH) {
        // Compares raw touch coordinates with the view's position in its window, with padding
        // added only to the right and bottom edges. For a view at (100, 200) sized 50 by 30 with
        // 20 and 20 extra, x must lie in 100..170 and y in 200..250, edges included.
        int[] location = new int[2];
        v.getLocationInWindow(location);
        float insideLimitL = location[0];
        float insideLimitT = location[1];
        float insideLimitR = location[0] + v.getWidth() + extendedW;
        float insideLimitB = location[1] + v.getHeight() + extendedH;

        float touchX = ev.getRawX();
        float touchY = ev.getRawY();
        if (DEBUG) {
            LogUtils.d("BaseLayout", "r= " + insideLimitR + " b= " + insideLimitB + " l= " + insideLimitL + " t= " + insideLimitT +
                    " tx= " + touchX + " ty= " + touchY + " exW= " + extendedW + " exH=" + extendedH);
        }
        boolean isScope = (touchX <= insideLimitR && touchX >= insideLimitL && touchY <= insideLimitB && touchY >= insideLimitT);
        if (DEBUG) {
            LogUtils.d("BaseLayout", "isScope = " + isScope + " in view " + v);
        }
        return isScope;
    }

    /**
     * 暂停视图及其子视图的presenter
     */
    public void pausePresenter() {
        if (windowAttachPresenter != null) {
            windowAttachPresenter.pause();
        }
    }

    /**
     * 设置布局子视图的presenter
     */
    public void setWindowAttachPresenter(WindowAttachPresenter windowAttachPresenter) {
        this.windowAttachPresenter = windowAttachPresenter;
    }

    /**
     * 设置点击事件透传监听
     */
    public void setTouchListener(BaseLayout.TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * 设置back key点击监听
     */
    public void setBackKeyListener(BaseLayout.BackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    /**
     * 恢复视图及其子视图的presenter
     */
    public void resumePresenter() {
        if (windowAttachPresenter != null) {
            windowAttachPresenter.resume();
        }
    }

    /**
     * 调用此方法，停止视图及其子视图的presenter
     */
    public void stopPresenter() {
        if (windowAttachPresenter != null) {
            windowAttachPresenter.stop();
        }
    }

    /**
     * 结束视图及其子视图的presenter
     */
    public void finishPresenter() {
        if (windowAttachPresenter != null) {
            windowAttachPresenter.finish();
        }
    }

    /**
     * 获取窗口生命周期管理者
     */
    public WindowAttachPresenter getWindowAttachPresenter() {
        return windowAttachPresenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (windowAttachPresenter != null) {
            windowAttachPresenter.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (windowAttachPresenter != null) {
            windowAttachPresenter.onDetach();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the release of a gesture is examined, so one tap yields at most one report.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            View signalView = findViewById(adSignalViewId);
            View imageView = findViewById(AdResources.IdRes.mtb_interstitial_img_large_picture);
            // If neither child is found, every release is reported.
            boolean isOutsideTouched = true;
            if (imageView != null && signalView != null) {
                // With both children, a release is reported when it lands on the image but outside
                // the label plus 20 px of padding. With only the image, it must land on the image.
                // With only the label, it must land away from the padded label.
                isOutsideTouched = isTouchInView(event, imageView, 0, 0) && !isTouchInView(event, signalView, 20, 20);
            } else if (imageView != null) {
                boolean isTouchInImageView = isTouchInView(event, imageView, 0, 0);
                isOutsideTouched = isTouchInImageView;
            } else if (signalView != null) {
                boolean isTouchInSignalView = isTouchInView(event, signalView, 20, 20);
                isOutsideTouched = !isTouchInSignalView;
            }
            if (touchListener != null && isOutsideTouched) {
                touchListener.onOutsideTouch(this, event);
            }
        }
        // The framework default decides interception, so children still receive the touch; the
        // listener is notified in addition.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DEBUG) {
            LogUtils.d("BaseLayout", "onKeyDown " + keyCode);
        }
        // The back key is reported but still passed on, so default back handling also runs.
        if (backKeyListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyListener.onBackKey(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives this layout and the release event once onInterceptTouchEvent decides the touch
     * qualifies.
     */
    public interface TouchListener {
        void onOutsideTouch(View v, MotionEvent ev);
    }

    public interface BackKeyListener {
        void onBackKey(View v);
    }
}
