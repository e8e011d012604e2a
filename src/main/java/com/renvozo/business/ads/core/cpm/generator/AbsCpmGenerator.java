/*
 * Template for self-rendered CPM ads: it turns request data into a view inside the render's base
 * layout and reports the outcome through a GeneratorCallback. generate() checks the destroyed flag
 * and validate(), then stores the callback, runs initialize() to fetch and optionally clear the
 * base layout, and calls the subclass's displayView(). Success and failure reach the caller only
 * through the stored callback, which generateNoCallback() leaves null. destroy2() sets the flag
 * and drops every reference, after which generate() and reportBrokenResource() do nothing.
 */
package com.renvozo.business.ads.core.cpm.generator;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.callback.GeneratorCallback;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 自渲染抽象类,在{@link Generator}的基础上丰富了一些方法,即持纯数据构造，引出{@link MtbBaseLayout}，并基于{@link GeneratorCallback} 回调 {@link ViewContainer}
 * <p>
 * R是CPM广告位的请求，E是广告的数据具体类型，V是CPM广告通过回调返回的广告容器
 */
@SuppressWarnings("rawtypes")
public abstract class AbsCpmGenerator<R extends AbsRequest, E, V extends ViewContainer> implements Generator<V> {
    /**
     * Template for self-rendered CPM views. generate() validates, stores the callback, initialises
     * the base layout, then calls displayView(). After destroy2() nothing more reaches the
     * caller.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;
    protected ConfigInfo.Config config;
    protected R request;
    protected DspRender dspRender;
    protected E data;
    /**
     * Assigned only by initialize(), so it is null until a generate() call passes validation, and
     * null again after destroy2().
     */
    protected MtbBaseLayout layout;
    /**
     * Set only inside generate() after validation passes; it stays null on the
     * generateNoCallback() path, which makes onGeneratorSuccess and onGeneratorFailure do nothing.
     */
    protected GeneratorCallback callback;
    /**
     * 记录数据是否被销毁掉，当被销毁后不在向外返回数据
     */
    private boolean destroyed = false;

    /**
     * Only stores the arguments; nothing is checked until generate() calls validate().
     */
    public AbsCpmGenerator(ConfigInfo.Config config, R request, DspRender dspRender, E data) {
        this.config = config;
        this.request = request;
        this.destroyed = false;

        this.dspRender = dspRender;
        this.data = data;
        if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] AbsCpmGenerator(): config = " + config + ", request = " + request + ", dspRender = " + dspRender + ", data = " + data);
    }

    /**
     * 初始化，初始化的内容为 {@link MtbBaseLayout}
     */
    protected void initialize() {
        if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] initialize(): start");
        // validate() has already required hasBaseLayout(), so a base layout is present here.
        layout = dspRender.getBaseLayout();
        // The base layout itself decides whether earlier children are removed.
        if (layout.shouldRemoveAllViews()) {
            layout.removeAllViews();
        }
    }

    @Override
    public void generate(GeneratorCallback callback) {
        if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] generator(): callback = " + callback);
        if (isDestroyed()) {
            if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] generator(): destroyed");
            return;
        }
        if (validate()) {
            // The callback is stored only after validation passes. A failed validation reports
            // failure; a destroyed generator notifies no one, neither success nor failure.
            this.callback = callback;
            if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] generator(): initialize");
            initialize();
            if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] generator(): displayView()");
            displayView();
        } else {
            if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] generator(): invalid");
            if (callback != null) {
                // Failure goes to the argument because the field was never assigned; a null
                // argument, as passed by generateNoCallback(), means no one is told.
                callback.onGeneratorFail();
            }
        }
    }

    @Override
    public void generateNoCallback() {
        generate(null);
    }

    /**
     * 核实数据有效性,{@link MtbBaseLayout} 和 {@link DspRender} 以及 config 不得null
     *
     * @return 核实通过
     */
    protected boolean validate() {
        if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] validate(): start");
        // Example: a render without a base layout fails here even when data, config and request
        // are all set.
        if (data == null || config == null || request == null || dspRender == null || !dspRender.hasBaseLayout()) {
            if (DEBUG) LogUtils.e("AbsCpmGenerator", "You lost one of them when layout nativeAd = " + data + " mDspRender = " + dspRender + " mConfig = " + config);
            return false;
        }
        if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] validate(): true");
        return true;
    }

    /**
     * 显示广告位
     */
    protected abstract void displayView();

    /**
     * 生成view失败
     */
    public void onGeneratorFailure() {
        if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] onGeneratorFailure(): mGeneratorCallback = " + callback);
        if (callback != null) {
            callback.onGeneratorFail();
        }
    }

    /**
     * 生成view成功
     *
     * @param viewContainer : view容器包裹对象。
     */
    public void onGeneratorSuccess(V viewContainer) {
        // The view container is not passed on, so the callback learns only that generation
        // succeeded; after destroy2() the callback is null and this does nothing.
        if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] onGeneratorSuccess(): mGeneratorCallback = " + callback);
        if (callback != null) {
            callback.onGeneratorSuccess();
        }
    }

    /**
     * 销毁对象
     */
    @Override
    public void destroy2() {
        // The flag is set before references are dropped. After this point, methods that check
        // isDestroyed() return early instead of reading null fields.
        destroyed = true;
        config = null;
        request = null;
        dspRender = null;
        data = null;
        layout = null;
        callback = null;
        if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] destroy(): " + destroyed);
    }

    public boolean isDestroyed() {
        if (DEBUG) LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] isDestroyed(): " + destroyed);
        return destroyed;
    }

    /**
     * 上报物料资源破损
     */
    public void reportBrokenResource() {
        // destroy2() nulls config, and this guard keeps the lines below from dereferencing it.
        if (isDestroyed()) {
            return;
        }
        if (DEBUG)
            LogUtils.d("AbsCpmGenerator", "[AbsCpmGenerator] reportBrokenResource(): position = " + config.getConfigInfo().getPosition() + ", dspName = " + config.getDspName());
        // Reports the position and dsp name with a fixed "cpm" type and a null last argument.
        AdAnalytics.reportBrokenResource3(config.getConfigInfo().getPosition(), config.getDspName(), "cpm", null);
    }
}
