/*
 * Abstract DSP base that tracks one volatile state for a CPM fetch and forwards its outcome to an
 * ICpmCallback. execute moves the state to running, and cancel and onTimeout mark it cancelled or
 * timed out. Each of these three does nothing unless both mConfig and mConfigInfo are set.
 * onDspSuccess and onDspFailure report only while the state is still running, so results that
 * arrive after cancel, timeout or an earlier result are ignored. Subclasses set the protected
 * config and callback fields and override the empty load and render hooks.
 */
package com.renvozo.business.ads.core.cpm;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.callback.ProgressCallback;
import com.renvozo.business.ads.core.callback.ResultCallback;
import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.callback.IExecutable;
import com.renvozo.business.ads.core.cpm.callback.IRenderable;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.AbsDsp;
import com.renvozo.business.ads.core.dsp.bean.DspNode;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * DSP实现的抽象类
 */
public abstract class CpmDsp extends AbsDsp implements IExecutable, IRenderable {
    /**
     * LOG开关，true代表需要输入，反之不需要输出
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    private static final int STATE_RUN = 1;
    private static final int STATE_CANCEL = 2;
    private static final int STATE_FAILURE = 3;
    private static final int STATE_SUCCESS = 4;
    private static final int STATE_TIMEOUT = 5;

    /**
     * CPM dsp获取数据的状态：
     * 0：默认状态
     * 1：正在执行
     * 2：已经取消
     * 3：失败
     * 4：成功
     * 5：超时
     */
    private volatile int state = 0;

    /**
     * Plain write with no check of the current value, so any state can replace any other; for
     * example, cancel after success turns SUCCESS into CANCEL.
     */
    private void setState(int state) {
        this.state = state;
    }

    /**
     * Target of onSuccess and onFailure; while it is null, results are not reported and the state
     * stays running.
     */
    protected ICpmCallback mCpmCallback;

    protected ConfigInfo mConfigInfo;

    /**
     * Handed back to the callback to say which DSP config produced the result; must be non-null
     * for any state change to happen.
     */
    protected ConfigInfo.Config mConfig;

    @Override
    public AbsRequest getRequest() {
        // This base supplies no request object; callers get null unless a subclass overrides it.
        return null;
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public ConfigInfo.Config getConfig() {
        return mConfig;
    }

    /**
     * 任务被取消，需要置状态和dsp一致
     */
    @Override
    public void cancel() {
        // 有配置信息，有配置项的才处理
        if (mConfig != null && mConfigInfo != null) {
            if (DEBUG)
                LogUtils.i("CpmDsp",
                        "[CPMTest] cancel() for position = " + mConfigInfo.getPosition() + ", isPreload = " + mConfigInfo.isPreload() + ", dspName = " + mConfig.getDspName());
            // Set whatever the previous state was, including before execute or after a result.
            setState(STATE_CANCEL);
        }

    }

    /**
     * 任务开始执行
     *
     */
    @Override
    public void execute() {
        // 有配置信息，有配置项的才认为执行成功
        if (mConfig != null && mConfigInfo != null) {
            // From here isRunning is true, which is the only state in which onDspSuccess and
            // onDspFailure act.
            setState(STATE_RUN);
            if (DEBUG) {
                LogUtils.i("CpmDsp",
                        "[CPMTest] execute() for position = " + mConfigInfo.getPosition() + ", isPreload = " + mConfigInfo.isPreload() + ", dspName = " + mConfig.getDspName());
            }
        }
    }

    /**
     * 任务被清理
     *
     */
    @Override
    public void clear() {
        if (mConfig != null && mConfigInfo != null) {
            if (DEBUG)
                LogUtils.i("CpmDsp",
                        "[CPMTest] clear() for position = " + mConfigInfo.getPosition() + ", isPreload = " + mConfigInfo.isPreload() + ", dspName = " + mConfig.getDspName());
        }

    }

    @Override
    public boolean isCacheOwnLoaded() {
        return true;
    }

    /**
     * No-op hooks; a subclass that loads or renders must override them.
     */
    public void preload(int position, DspNode dspNode) {

    }

    public void preloadMainAds(int position, int mtbRequestType, String mAdIdea) {

    }

    @Override
    public void loadNext(int position, String mAdIdea, ProgressCallback progressCallback) {

    }

    @Override
    public void renderNativePage(DspRender splashOrientationAdDataBean, ResultCallback renderListener) {

    }

    @Override
    public void buildRequest(int position, String mAdIdea, DspNode libraryItem) {


    }

    public void onDspSuccess() {
        if (isRunning() && mCpmCallback != null && mConfig != null) {
            if (DEBUG)
                LogUtils.i("CpmDsp",
                        "[CPMTest] onDspSuccess() for position = " + mConfigInfo.getPosition() + ", isPreload = " + mConfigInfo.isPreload() + ", dspName = " + mConfig.getDspName());
            // The state leaves running before the callback fires, so a second success, or a
            // failure triggered from inside the callback, is ignored.
            setState(STATE_SUCCESS);
            mCpmCallback.onSuccess(mConfig);
        }
    }

    public void onDspFailure(int errorCode) {
        if (isRunning() && mCpmCallback != null && mConfig != null) {
            if (DEBUG)
                LogUtils.i("CpmDsp",
                        "[CPMTest] onDspFailure() for position = " + mConfigInfo.getPosition() + ", isPreload = " + mConfigInfo.isPreload() + ", dspName = " + mConfig.getDspName());
            // errorCode is forwarded unchanged; as with success, the state is set first so later
            // results are dropped.
            setState(STATE_FAILURE);
            mCpmCallback.onFailure(mConfig, errorCode);
        }
    }

    @Override
    public void onTimeout() {
        // 有配置信息，有配置项的才处理
        if (mConfig != null && mConfigInfo != null) {
            if (DEBUG)
                LogUtils.i("CpmDsp",
                        "[CPMTest] onTimeout() for position = " + mConfigInfo.getPosition() + ", isPreload = " + mConfigInfo.isPreload() + ", dspName = " + mConfig.getDspName());
            // A timeout only changes the state and notifies no callback, but it still blocks any
            // later onDspSuccess or onDspFailure.
            setState(STATE_TIMEOUT);
        }

    }

    public boolean isRunning() {
        return state == STATE_RUN;
    }

    public boolean isTimeout() {
        return state == STATE_TIMEOUT;
    }

    public boolean isCancel() {
        return state == STATE_CANCEL;
    }
}
