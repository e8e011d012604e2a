package com.renvozo.business.ads.core.cpm.callback;

import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo.DspSchedule;

/**
 * CPM底层对外回调的监听器
 */

public interface ICpmListener {

    // Network success
    void onCpmNetSuccess(DspSchedule schedule);

    // Network failure
    void onCpmNetFailure(long costTime);

    // Render success
    void onCpmRenderSuccess(DspSchedule schedule);

    // Render failure
    void onCpmRenderFailure();

}
