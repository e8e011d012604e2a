/*
 * An abstract TextView that acts as a skip button and as the ad layout's WindowAttachPresenter. On
 * its first draw it reports the configured display duration to an optional callback. A tap marks
 * it finished and runs the skip-done callback of a VideoBaseLayout parent; while the button is
 * visible, the tap also calls the subclass's onSkip. Subclasses supply the duration and the skip
 * behaviour, and among the lifecycle calls only finish has an effect here.
 */
package com.renvozo.business.ads.core.view;

import com.renvozo.business.ads.core.data.SettingsManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.callback.DoneCallback;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

/**
 * 带有倒计时能力的view
 */
public abstract class CountDownView<T> extends TextView implements WindowAttachPresenter {
    /**
     * log开关
     */
    private static final boolean DEBUG = LogUtils.DEBUG;
    protected T data;
    protected AbsRequest adData;
    protected boolean finished;
    /** 倒计时回调 */
    private CountDownCallback countDownCallback;
    /** 倒计时结束标志 */
    protected boolean countDownFinished;
    /** 开屏时长 */
    protected int countMillsDuration;
    protected String skipText;
    /** 广告布局外层容器 */
    protected ViewGroup parentLayout;
    protected AdLoadParams loadParams;

    /**
     * This constructor skips initView, so parentLayout, skipText and the duration keep their
     * defaults (null, null and 0).
     */
    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownView(Context context, ViewGroup parentLayout, T data, AbsRequest adData, AdLoadParams loadParams) {
        super(context);
        // Data is stored first because initView calls getStartupCountMillsDuration, which a
        // subclass may compute from it.
        setAdData(data, adData, loadParams);
        initView(context, parentLayout);
    }

    /**
     * The parent layout is used only for its context. The button is pinned to the end edge with 16
     * dp margins on the bottom, right and top; no left margin is set.
     */
    public static ViewGroup.LayoutParams createLayoutParams(ViewGroup parentLayout) {
        ViewGroup.LayoutParams params;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.END;
        // 按开屏类型决定靠下或靠上
        int startupType = StartupAdClient.getInstance().getStartupTypeId();
        // Startup type 0 places the button at the bottom and type 1 at the top; any other type
        // adds no vertical gravity.
        if (startupType == 0) {
            frameParams.gravity |= Gravity.BOTTOM;
        } else if (startupType == 1) {
            frameParams.gravity |= Gravity.TOP;
        }

        int sideMargin = ScreenUtils.dpToPx(parentLayout.getContext(), 16.0F);
        // 设置计时View和边缘的距离
        frameParams.bottomMargin = sideMargin;
        frameParams.rightMargin = sideMargin;
        frameParams.topMargin = sideMargin;
        params = frameParams;
        return params;
    }

    /**
     * 首次绘制时标记并回调倒计时时长
     */
    private void updateCountDown() {
        // The flag is set before the callback is checked. So the duration is reported at most once
        // per view, and if no callback is attached at first draw it is never reported.
        if (!isCountDownFinished()) {
            countDownFinished = true;
            if (DEBUG) {
                LogUtils.d("CountDownView", "[CountDown3][PlayerTest][nextRoundTest] countDownCall is null ? " + (countDownCallback == null));
            }
            if (countDownCallback != null) {
                if (DEBUG) {
                    LogUtils.d("CountDownView", "[CountDown3][PlayerTest][nextRoundTest] " + countMillsDuration + " seconds later, the splash will be finished!");
                }
                countDownCallback.onTick(countMillsDuration);
            }
        }
    }

    private boolean isCountDownFinished() {
        return countDownFinished;
    }

    /**
     * 子类在此方法中完成跳过按钮点击后的逻辑
     */
    protected abstract void onSkip();

    protected void initView(Context context, ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
        skipText = getContext().getResources().getString(AdResources.MtbStringIds.mtb_skip);
        countMillsDuration = getStartupCountMillsDuration();

        setId(AdResources.IdRes.mtb_count_down_view);
        setText(skipText);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        setBackgroundDrawable(new SkipButtonDrawable(context));
        setGravity(Gravity.CENTER);

        setMinHeight(0);
        setMinWidth(0);
        setClickable(true);
        // The tag joins the splash delay and the duration with a comma, e.g. "3.0,5000" for a
        // delay of 3.0 and 5000 ms.
        setTag(getSplashDelay() + "," + countMillsDuration);
    }

    /**
     * 设置倒计时回调
     */
    @Override
    public void setCountDownCallback(CountDownCallback countDownCallback) {
        this.countDownCallback = countDownCallback;
    }

    /**
     * 保存广告数据及请求参数
     */
    protected void setAdData(T data, AbsRequest adData, AdLoadParams loadParams) {
        this.data = data;
        this.adData = adData;
        this.loadParams = loadParams;
    }

    /**
     * 标记广告已消失
     */
    public void markFinished() {
        finished = true;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void finish() {
        markFinished();
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    /**
     * 获取启动页延迟时间
     *
     * @return 返回启动页时长
     */
    public double getSplashDelay() {
        return SettingsManager.getStartUpDelayTime("other");
    }

    /**
     * 获取子类开屏时长
     */
    protected abstract int getStartupCountMillsDuration();


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs many times, but updateCountDown acts only on the first pass.
        updateCountDown();
    }

    /**
     * 跳过按钮点击
     */
    @Override
    public boolean performClick() {
        // Listeners attached to the view run before the skip handling below.
        boolean isSuper = super.performClick();
        if (DEBUG) {
            LogUtils.d("CountDownView", "generatorSkipView  on skip button click");
        }
        // The view is marked finished and the parent's done callback runs even when the button is
        // hidden; only onSkip depends on visibility.
        markFinished();
        if (parentLayout != null && parentLayout instanceof VideoBaseLayout) {
            DoneCallback doneCallback = ((VideoBaseLayout) parentLayout).getSkipFinishCallback();
            if (doneCallback != null) {
                doneCallback.onDone();
            }
        }
        if (getVisibility() == View.VISIBLE) {
            onSkip();
        }
        return isSuper;
    }
}
