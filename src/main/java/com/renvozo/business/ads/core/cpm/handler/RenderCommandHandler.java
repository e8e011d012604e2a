/*
 * Maps render codes to actions. Code 0 runs RENDER, 3 reports success with the schedule, and 4 and
 * 5 both report one failure without telling them apart. If the listener is null the result is
 * dropped, and any other code is ignored.
 */
package com.renvozo.business.ads.core.cpm.handler;

/**
 * 在主线程处理渲染消息，把渲染结果交给监听者。
 */
public final class RenderCommandHandler {

    public void handle(int what, RenderTask task) {
        switch (what) {
            case 0:
                RenderCommand.RENDER.execute(task);
                break;
            case 3:
                if (task.listener != null) {
                    task.listener.onCpmRenderSuccess(task.schedule);
                }
                break;
            case 4:
            case 5:
                if (task.listener != null) {
                    task.listener.onCpmRenderFailure();
                }
                break;
            default:
                break;
        }
    }
}
