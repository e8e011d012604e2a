/*
 * Implements each of the five DispatchListener callbacks as an empty method, so it can fill a slot
 * that needs a listener while every load and render outcome is ignored.
 */
package com.renvozo.business.ads.core.cpm.dispatch;

import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.handler.RenderTask;

/**
 * {@link DispatchListener}空实现。
 */
public class EmptyDispatchListener implements DispatchListener {

    @Override
    public void clear() {
    }

    @Override
    public void onSuccess(DspScheduleInfo.DspSchedule schedule) {
    }

    @Override
    public void onRenderFailure(RenderTask task) {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onRenderSuccess(RenderTask task) {
    }
}
