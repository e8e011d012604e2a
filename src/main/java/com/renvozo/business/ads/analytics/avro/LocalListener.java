/*
 * Turns each analytics event callback into a network send. Every entity type is wrapped in its own
 * ImpressionReport and handed to StatHttpClient. All of these reports share one FileCache named
 * anl, which is where ImpressionReport.saveToCache places payloads. onFinish sends a BatchReport
 * over the same cache, so payloads stored there by earlier reports are read back and sent
 * together.
 */
package com.renvozo.business.ads.analytics.avro;

import com.renvozo.business.ads.analytics.AnalyticsDispatcher;
import com.renvozo.business.ads.analytics.common.EntityCallback;
import com.renvozo.business.ads.analytics.common.FileCache;
import com.renvozo.business.ads.analytics.common.StatHttpClient;
import com.renvozo.business.ads.analytics.common.entities.bigdata.AdPreImpressionEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ClickEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.LaunchEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.PVEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.PreImpressionEntity;

public class LocalListener extends EntityCallback {
    /**
     * Created once per listener; every report from this listener reads and writes this same cache.
     */
    private FileCache cache;

    public LocalListener() {
        // Uses the application context from AnalyticsDispatcher rather than any caller context.
        cache = new FileCache(AnalyticsDispatcher.getAppContext(), "anl");
    }

    @Override
    public void onAdPreImpression(AdPreImpressionEntity entity) {
        StatHttpClient.getInstance().send(new ImpressionReport(entity, cache));
    }

    @Override
    public void onClick(ClickEntity entity) {
        StatHttpClient.getInstance().send(new ImpressionReport(entity, cache));
    }

    @Override
    public void onImpression(ImpressionEntity entity) {
        StatHttpClient.getInstance().send(new ImpressionReport(entity, cache));
    }

    @Override
    public void onLaunch(LaunchEntity entity) {
        StatHttpClient.getInstance().send(new ImpressionReport(entity, cache));
    }

    @Override
    public void onPV(PVEntity entity) {
        StatHttpClient.getInstance().send(new ImpressionReport(entity, cache));
    }

    @Override
    public void onPreImpression(PreImpressionEntity entity) {
        StatHttpClient.getInstance().send(new ImpressionReport(entity, cache));
    }

    @Override
    public void onFinish() {
        // Unlike the per-event reports, this one carries no entity; its body comes entirely from
        // the cache.
        StatHttpClient.getInstance().send(new BatchReport(cache));
    }
}
