package com.renvozo.business.ads.core.cpm.dispatch;

import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.handler.RenderTask;

/**
 * <p>渲染分发回调。</p>
 */
public interface DispatchListener {

    /** 加载失败 */
    void onFailure();

    /** 加载成功 */
    void onSuccess(DspScheduleInfo.DspSchedule schedule);

    /** 渲染成功 */
    void onRenderSuccess(RenderTask task);

    /** 渲染失败 */
    void onRenderFailure(RenderTask task);

    /** 清除待处理的消息 */
    void clear();

}
