/*
 * An enum with one constant whose execute reports every task exactly once to its dispatcher. A
 * missing schedule, renderable or render target, or a target without a base layout, counts as a
 * render failure. A RuntimeException from layout is logged and also counts as a failure; otherwise
 * the result is a success.
 */
package com.renvozo.business.ads.core.cpm.handler;

import com.renvozo.business.ads.core.cpm.callback.IRenderable;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 渲染命令。
 */
public enum RenderCommand {
    /** 把胜出广告源的广告布局到渲染目标中 */
    RENDER;

    public void execute(RenderTask task) {
        IRenderable renderable = task.schedule == null ? null : task.schedule.getRenderable();
        if (renderable == null || task.render == null || !task.render.hasBaseLayout()) {
            task.dispatcher.onRenderFailure(task);
            return;
        }
        try {
            renderable.layout(task.render);
        } catch (RuntimeException e) {
            LogUtils.printStackTrace(e);
            task.dispatcher.onRenderFailure(task);
            return;
        }
        task.dispatcher.onRenderSuccess(task);
    }
}
