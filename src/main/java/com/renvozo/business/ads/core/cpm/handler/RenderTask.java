/*
 * An immutable bundle read by RenderCommand and RenderCommandHandler. A null schedule or render
 * becomes a render failure, and a null listener is skipped. The dispatcher is called on both the
 * success and failure paths, so it must not be null.
 */
package com.renvozo.business.ads.core.cpm.handler;

import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.dispatch.DispatchListener;
import com.renvozo.business.ads.core.dsp.bean.DspRender;

/**
 * 渲染分发器的一条消息：要渲染的调度（失败时为 null）、渲染目标、结果监听与分发器。
 */
public final class RenderTask {
    final DspScheduleInfo.DspSchedule schedule;
    final DspRender render;
    final ICpmListener listener;
    final DispatchListener dispatcher;

    public RenderTask(DspScheduleInfo.DspSchedule schedule, DspRender render, ICpmListener listener,
                      DispatchListener dispatcher) {
        this.schedule = schedule;
        this.render = render;
        this.listener = listener;
        this.dispatcher = dispatcher;
    }
}
