package com.renvozo.business.ads.core.dsp;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.callback.CountdownCallback;
import com.renvozo.business.ads.core.callback.ResultCallback;
import com.renvozo.business.ads.core.dsp.bean.DspNode;
import com.renvozo.business.ads.core.dsp.bean.DspRender;

/**
 * Dsp接口
 *
 */
public interface Dsp {

    /**
     * 构建Request对象
     *
     * @param position    广告位ID
     * @param requestName Request名称
     * @param dspNode     DspNode
     */
    void buildRequest(int position, String requestName, DspNode dspNode);

    /**
     * 获取当前渲染Request
     */
    AbsRequest getRequest();

    /**
     * Called when the startup ad is requested. AbsDsp returns the normal render request and
     * ignores the name.
     */
    AbsRequest getStartupRequest(String requestName);

    /**
     * 渲染自定义页面
     *
     * @param dspRender    DspRender
     * @param resultCallback 监听数据拉取结果
     */
    void renderNativePage(DspRender dspRender, ResultCallback resultCallback);

    /**
     * Dsp渲染
     *
     * @param dspRender DspRender
     * @param callBack  展示广告的回调
     */
    void render(DspRender dspRender, CountdownCallback callBack);

    /**
     * 销毁Dsp，释放资源
     */
    void destroy();
}
