/*
 * Delete listener that SubCategoryDeleteTask passes to the data manager; each callback is logged
 * as a delete analytics event with the event id and material name unchanged, and the held task is
 * never read.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import com.renvozo.analytics.EventLogger;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

/**
 * Sends one analytics event for each material removed by a package delete.
 */
class SubCategoryDeleteEventLogger implements MaterialCenterDataManager.MaterialDeleteListener {
    final SubCategoryDeleteTask task;

    SubCategoryDeleteEventLogger(final SubCategoryDeleteTask task) {
        this.task = task;
    }

    @Override
    public void onMaterialDeleted(final String eventId, final String materialName) {
        // Uses the same event constant as single material deletes.
        EventLogger.logEvent(AnalyticsConfig.EVENT_MATERIAL_DELETE, eventId, materialName);
    }
}
