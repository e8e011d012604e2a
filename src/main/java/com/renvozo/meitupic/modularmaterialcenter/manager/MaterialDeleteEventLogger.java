/*
 * Delete listener that MaterialDeleteTask hands to the data manager; each callback from the data
 * manager becomes one delete analytics event.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import com.renvozo.analytics.EventLogger;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

/**
 * Sends one analytics event for each deleted material, using the event id and name from the data
 * manager.
 */
class MaterialDeleteEventLogger implements MaterialCenterDataManager.MaterialDeleteListener {
    /**
     * The held task reference is never read by the callback.
     */
    final MaterialDeleteTask task;

    MaterialDeleteEventLogger(final MaterialDeleteTask task) {
        this.task = task;
    }

    @Override
    public void onMaterialDeleted(final String eventId, final String materialName) {
        // The event id and material name are passed on unchanged.
        EventLogger.logEvent(AnalyticsConfig.EVENT_MATERIAL_DELETE, eventId, materialName);
    }
}
