/*
 * Decides, for each upload attempt IntervalUploadStrategy makes, whether the pending batch may go
 * out. It reads first-launch state, last upload time and the interval from the strategy's
 * SdkConfig on every call, so changes to those settings apply on the next attempt.
 */
package com.renvozo.library.analytics.data.upload;

import com.renvozo.library.analytics.data.upload2.AnalyticsDataUploader;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.entity.DataEntity;

/**
 * Filter that lets a batch upload on first launch, or once more than the configured interval has
 * passed and the batch holds at least one event.
 */
class IntervalUploadFilter implements AnalyticsDataUploader.UploadFilter {
    final IntervalUploadStrategy strategy;

    IntervalUploadFilter(IntervalUploadStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public boolean accept(DataEntity data) {
        int totalCount = 0;
        long lastUploadTime;
        // First launch uploads unconditionally, even an empty or null batch.
        if (IntervalUploadStrategy.getConfig(this.strategy).isFirstLaunch()) {
            LogUtils.debugLogger.debug(IntervalUploadStrategy.getConfig(this.strategy), "IntervalUploadMode", "Upload log by init.");
            return true;
        }
        // Example: interval 60000 ms, last upload 90000 ms ago and 5 events gives true; the same
        // with 0 events, or a null batch, gives false. If the wall clock moves back, now -
        // lastUploadTime can go negative and the batch waits.
        lastUploadTime = IntervalUploadStrategy.getConfig(this.strategy).getLastUploadDataTime();
        long now = System.currentTimeMillis();
        long uploadInterval = IntervalUploadStrategy.getConfig(this.strategy).getUploadInterval();
        if (data != null) {
            totalCount = data.getEvents().size();
        }
        // Both conditions must fail to upload; e.g. interval 60000 ms and last upload 60000 ms ago
        // still waits, since equality counts as too soon.
        if (now - lastUploadTime <= uploadInterval || totalCount <= 0) {
            return false;
        }
        LogUtils.debugLogger.debug(IntervalUploadStrategy.getConfig(this.strategy), "IntervalUploadMode", "Upload log by interval.");
        return true;
    }
}
