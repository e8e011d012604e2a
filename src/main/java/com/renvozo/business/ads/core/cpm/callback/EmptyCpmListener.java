/*
 * Implements ICpmListener with empty bodies, so the network success and failure events and the
 * render success and failure events passed to it are all ignored.
 */
package com.renvozo.business.ads.core.cpm.callback;

import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo.DspSchedule;

/**
 * CPM 上层对外监听器的空实现
 */

public class EmptyCpmListener implements ICpmListener {

    @Override
    public void onCpmNetSuccess(DspSchedule schedule) {

    }

    @Override
    public void onCpmNetFailure(long costTime) {
    }

    @Override
    public void onCpmRenderSuccess(DspSchedule schedule) {

    }

    @Override
    public void onCpmRenderFailure() {
    }
}
