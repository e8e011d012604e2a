/*
 * Base DSP that keeps the countdown callback passed to render and maps three protected hooks onto
 * it: render failure goes to onStart, success to onTick with the remaining milliseconds, and
 * finish to onFinish. Once onDspRenderFinished sets isFinished, all three hooks stop reaching the
 * callback. Subclasses that override render need to call it so the hooks have a callback to reach.
 */
package com.renvozo.business.ads.core.dsp;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.callback.CountdownCallback;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 抽象Dsp
 *
 */
public abstract class AbsDsp implements Dsp {
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Null until render runs and again after destroy. While it is null, every hook is a no-op.
     */
    private CountdownCallback renderCallback;
    // 是否render完毕，一次渲染的生命周期
    public volatile boolean isFinished = false;

    @Override
    public void render(DspRender dspRender, CountdownCallback callBack) {
        renderCallback = callBack;
    }

    @Override
    public AbsRequest getStartupRequest(String dspName) {
        // Ignores the name and returns whatever getRequest returns.
        return getRequest();
    }

    /**
     * 渲染失败，未结束时通知回调
     */
    protected final void onDspRenderFailed() {
        if (renderCallback != null && !isFinished) {
            // Failure is reported through onStart. AdAgent's data display treats onStart as a
            // render failure.
            renderCallback.onStart();
        }
    }

    /**
     * 渲染结束，通知回调并标记为已结束
     */
    protected final void onDspRenderFinished() {
        if (DEBUG) {
            LogUtils.debug("AbsDsp", "onDspRenderFinished isFinished : " + isFinished + ", mRenderCallBack : " + renderCallback);
        }

        if (renderCallback != null && !isFinished) {
            renderCallback.onFinish();
        }
        // Set even when no callback is stored, so later failure or success calls on this instance
        // are dropped.
        isFinished = true;

        if (DEBUG) {
            LogUtils.debug("AbsDsp", "onDspRenderFinished set isFinished = true.");
        }
    }

    /**
     * 渲染成功，未结束时通知回调
     */
    protected final void onDspRenderSuccess(long leftCountMillis) {
        if (renderCallback != null && !isFinished) {
            renderCallback.onTick(leftCountMillis);
        }
    }

    @Override
    public void destroy() {
        // Clears only the callback. isFinished keeps its value.
        renderCallback = null;
    }

}
